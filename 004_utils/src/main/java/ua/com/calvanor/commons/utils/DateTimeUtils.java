package ua.com.calvanor.commons.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateTimeUtils {

	private DateTimeUtils() { }

	/**
	 * Преобразование даты в строку по шаблону {@link SimpleDateFormat}.
	 */
	public static String dateToString(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Преобразование строки в дату по шаблону {@link SimpleDateFormat}.
	 * @throws IllegalArgumentException если строка не соответствует шаблону
	 */
	public static Date stringToDate(String date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException ex) {
			throw new IllegalArgumentException("Date '" + date + "' does not match pattern '" + pattern + "'", ex);
		}
	}
}
