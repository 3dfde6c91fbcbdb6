package ua.com.calvanor.commons.utils;

import java.util.Objects;

public final class CompareUtils {

	private CompareUtils() { }

	/**
	 * Сравнение двух объектов с учетом <code>null</code>.
	 */
	public static boolean isEqual(Object first, Object second) {
		return Objects.equals(first, second);
	}
}
