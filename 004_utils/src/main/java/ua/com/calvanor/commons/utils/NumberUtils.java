/*
 * Formats and parses BigDecimal values with three fixed patterns: currency with two decimals,
 * counts with three, and plain numbers with up to nineteen fraction digits. All three use '.' as
 * the decimal separator and parse straight to BigDecimal. Each call works on a clone of the shared
 * format, and null or blank input returns the caller's default instead. A separate helper clamps a
 * long into the short range.
 */
package ua.com.calvanor.commons.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public final class NumberUtils {

	public static final DecimalFormat DEFAULT_CURRENCY_FORMAT;

	public static final DecimalFormat DEFAULT_COUNT_FORMAT;

	public static final DecimalFormat SIMPLE_NUMBER_FORMAT;

	static {
		// Symbols start from the default locale, and only the decimal separator is fixed to '.'.
		DecimalFormatSymbols s = new DecimalFormatSymbols();
		s.setDecimalSeparator('.');
		DEFAULT_CURRENCY_FORMAT = new DecimalFormat("0.00", s);
		// Makes parseObject return BigDecimal, which the casts in the parsing methods depend on.
		DEFAULT_CURRENCY_FORMAT.setParseBigDecimal(true);

		DEFAULT_COUNT_FORMAT = new DecimalFormat("0.000", s);
		DEFAULT_COUNT_FORMAT.setParseBigDecimal(true);

		// Prints at most 19 fraction digits and drops trailing zeros, so 1.50 gives "1.5" and 3
		// gives "3".
		SIMPLE_NUMBER_FORMAT = new DecimalFormat("0.###################", s);
		SIMPLE_NUMBER_FORMAT.setParseBigDecimal(true);
	}

	public static String currencyToString(BigDecimal currency) {
		return currencyToString(currency, "");
	}

	public static String currencyToString(BigDecimal currency, String defaultValue) {
		if (currency != null) {
			// Clones the format on each call because DecimalFormat keeps mutable state between
			// calls and is not thread-safe. For example, 1.5 gives "1.50".
			return ((DecimalFormat) DEFAULT_CURRENCY_FORMAT.clone()).format(currency);
		}
		return defaultValue;
	}

	public static BigDecimal stringToCurrency(String currency) throws ParseException {
		return stringToCurrency(currency, null);
	}

	public static BigDecimal stringToCurrency(String currency, BigDecimal defaultValue) throws ParseException {
		if (StringUtils.isNotBlank(currency)) {
			// Parsing reads from the start and stops at the first character it cannot use, so
			// "12.5x" gives 12.5. Text without a leading number throws ParseException. The
			// pattern's decimal count is not enforced when parsing.
			return (BigDecimal) ((DecimalFormat) DEFAULT_CURRENCY_FORMAT.clone()).parseObject(currency);
		}
		return defaultValue;
	}

	public static String countToString(BigDecimal count) {
		return countToString(count, "");
	}

	public static String countToString(BigDecimal count, String defaultValue) {
		if (count != null) {
			// Always prints three decimals, so 2 gives "2.000".
			return ((DecimalFormat) DEFAULT_COUNT_FORMAT.clone()).format(count);
		}
		return defaultValue;
	}

	public static BigDecimal stringToCount(String count) throws ParseException {
		return stringToCount(count, null);
	}

	public static BigDecimal stringToCount(String count, BigDecimal defaultValue) throws ParseException {
		if (StringUtils.isNotBlank(count)) {
			return (BigDecimal) ((DecimalFormat) DEFAULT_COUNT_FORMAT.clone()).parseObject(count);
		}
		return defaultValue;
	}

	public static String simpleNumberToString(BigDecimal number) {
		return simpleNumberToString(number, "");
	}

	public static String simpleNumberToString(BigDecimal number, String defaultValue) {
		if (number != null) {
			return ((DecimalFormat) SIMPLE_NUMBER_FORMAT.clone()).format(number);
		}
		return defaultValue;
	}

	public static BigDecimal stringToSimpleNumber(String number) throws ParseException {
		return stringToSimpleNumber(number, null);
	}

	public static BigDecimal stringToSimpleNumber(String number, BigDecimal defaultValue) throws ParseException {
		if (StringUtils.isNotBlank(number)) {
			return (BigDecimal) ((DecimalFormat) SIMPLE_NUMBER_FORMAT.clone()).parseObject(number);
		}
		return defaultValue;
	}

	public static short trimToShort(long value) {
		// Clamps rather than wraps, so 40000 gives 32767 and -40000 gives -32768.
		if (value > Short.MAX_VALUE) {
			value = Short.MAX_VALUE;
		} else if (value < Short.MIN_VALUE){
			value = Short.MIN_VALUE;
		}
		return (short)value;
	}
	
	private NumberUtils() {}

}
