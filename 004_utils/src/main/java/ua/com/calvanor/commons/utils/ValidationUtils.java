/*
 * Checks the format of an e-mail address against one precompiled regular expression that all calls
 * share.
 */
package ua.com.calvanor.commons.utils;

import java.util.regex.Pattern;

public final class ValidationUtils {

	private static final Pattern EMAIL_PATTERN =
			Pattern.compile("^[\\w!#$%&'*+/=?^`{|}~-]+(\\.[\\w!#$%&'*+/=?^`{|}~-]+)*@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

	private ValidationUtils() { }

	/**
	 * Проверка формата адреса электронной почты.
	 */
	public static boolean isEmailValid(String email) {
		// Null is invalid, and spaces around the address are ignored because of the trim.
		return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
	}
}
