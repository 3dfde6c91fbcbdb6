/*
 * Checks, ignoring case, whether a collection holds a given string; a null collection holds
 * nothing.
 */
package ua.com.calvanor.commons.utils;

import java.util.Collection;

public final class CollectionUtils {

	private CollectionUtils() { }

	/**
	 * Проверка наличия строки в коллекции без учета регистра.
	 */
	public static boolean containsIgnoreCase(Collection<String> collection, String value) {
		if (collection != null) {
			for (String element : collection) {
				// A null element matches only a null value, because equalsIgnoreCase never matches
				// null.
				if (element == null ? value == null : element.equalsIgnoreCase(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
