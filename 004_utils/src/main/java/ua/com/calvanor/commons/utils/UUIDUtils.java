package ua.com.calvanor.commons.utils;

import java.util.UUID;

public final class UUIDUtils {

	private UUIDUtils() { }

	/**
	 * Случайный UUID в виде строки.
	 */
	public static String randomUUIDString() {
		return UUID.randomUUID().toString();
	}
}
