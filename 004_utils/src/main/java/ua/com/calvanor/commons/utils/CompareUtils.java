package ua.com.calvanor.commons.utils;

public final class CompareUtils {

	private CompareUtils() { }

	/**
	 * Сравнение двух объектов с учетом <code>null</code>.
	 */
	public static boolean isEqual(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}
}
