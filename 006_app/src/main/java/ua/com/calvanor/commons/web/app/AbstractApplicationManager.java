package ua.com.calvanor.commons.web.app;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.mail.EmailException;

import ua.com.calvanor.commons.config.ConfigurationManager;
import ua.com.calvanor.commons.utils.DateTimeUtils;
import ua.com.calvanor.commons.utils.ValidationUtils;
import ua.com.calvanor.commons.web.app.mail.MailManager;

/**
 * Abstract class that used for creating different BLO classes with some
 * utilities methods.
 */
public abstract class AbstractApplicationManager {

    /**
     * Parameter name that specify current logined user in session.
     */
    public static final String SESSION_PARAM__CURRENT_USER = "$$_CURRENT_LOGINED_USER_$$";
    
    /**
     * 100 constant value
     */
    public static final BigDecimal ONE_HANDRED = new BigDecimal(100);

    /**
     * Default date format that used for converting date to string and revers.
     */
    public static final String DEFAULT_DATE_FORMAT = "dd.MM.yyyy";

    /**
     * Default date-time format that used for converting timestamps to string
     * and revers.
     */
    public static final String DEFAULT_DATETIME_FORMAT = "dd.MM.yyyy HH:mm:ss";

    /**
     * Default format for converting currencies to string and revers
     */
    public static final DecimalFormat DEFAULT_CURRENCY_FORMAT;

    /**
     * Default format for converting counts to string and revers
     */
    public static final DecimalFormat DEFAULT_COUNT_FORMAT;

    /**
     * Default format for converting common numbers to string and revers
     */
    public static final DecimalFormat SIMPLE_NUMBER_FORMAT;

    static {
        // Symbols come from the default locale, with only the decimal separator forced to '.'. The
        // output therefore does not depend on the locale's decimal comma.
        DecimalFormatSymbols s = new DecimalFormatSymbols();
        s.setDecimalSeparator('.');

        // Always two fraction digits, rounded half-even: 5 gives "5.00", 12.345 gives "12.34" and
        // 12.355 gives "12.36".
        DEFAULT_CURRENCY_FORMAT = new DecimalFormat("0.00", s);
        // Makes parseObject return a BigDecimal, which the stringTo methods cast to. Without this
        // they would receive a Long or Double and the cast would fail.
        DEFAULT_CURRENCY_FORMAT.setParseBigDecimal(true);

        // Always three fraction digits, for example 1.5 gives "1.500".
        DEFAULT_COUNT_FORMAT = new DecimalFormat("0.000", s);
        DEFAULT_COUNT_FORMAT.setParseBigDecimal(true);

        // Up to nineteen fraction digits with trailing zeros dropped: 2.50 gives "2.5" and 3 gives
        // "3". Digits past the nineteenth are rounded.
        SIMPLE_NUMBER_FORMAT = new DecimalFormat("0.###################", s);
        SIMPLE_NUMBER_FORMAT.setParseBigDecimal(true);
    }

    /**
     * Site support email setting in properties file. Key is 'site.supportEmail'.
     */
    public static final String CONFIG__SITE_SUPPORT_EMAIL = "site.supportEmail";

    /**
     * Datasource jndi name parameter for getting connections with datasource.
     * Key is 'site.database.jndiName'.
     */
    public static final String CONFIG__DB_JNDI_NAME = "site.database.jndiName";

    /**
     * Convert currency to string with default currency format or with first default string as parameter
     * and default empty string if currency is null.
     * 
     * @param currency currency to convert
     * @return string representation of currency or empty string if currency is null.
     */
    public static String currencyToString(BigDecimal currency) {
        return currencyToString(currency, "");
    }

    /**
     * Convert currency to string with default currency format and default string value 
     * if currency value is null.
     * 
     * @param currency currency to convert
     * @param defaultValue default return string value when currency is null
     * @return string representation of currency or defaultValue if currency is null.
     */
    public static String currencyToString(BigDecimal currency, String defaultValue) {
        if (currency != null) {
            // DecimalFormat keeps mutable state and is not thread-safe, so each call formats with
            // its own clone of the shared instance. The shared static formats are public and
            // mutable, and changing one changes every later conversion.
            return ((DecimalFormat) DEFAULT_CURRENCY_FORMAT.clone()).format(currency);
        } else {
            return defaultValue;
        }
    }

    /**
     * Convert string to currency representation with default format of currency.
     * 
     * @param currency currency string representation
     * @return created currency
     * @throws ParseException
     */
    public static BigDecimal stringToCurrency(String currency) throws ParseException {
        return stringToCurrency(currency, null);
    }

    /**
     * Convert string to currency representation with default format of currency.
     * 
     * @param currency currency string representation
     * @param defaultValue default newly created currency is currency is blank
     * @return created currency
     * @throws ParseException
     */
    public static BigDecimal stringToCurrency(String currency, BigDecimal defaultValue) throws ParseException {
        // Null, empty or whitespace-only input returns defaultValue without parsing.
        if (StringUtils.isNotBlank(currency)) {
            // parseObject throws ParseException only when no number can be read at the start.
            // Trailing text is ignored, so "12.5abc" gives 12.5. The parsed value keeps the scale
            // of its input and is not rounded to two places: "1.239" stays 1.239.
            return (BigDecimal) ((DecimalFormat) DEFAULT_CURRENCY_FORMAT.clone()).parseObject(currency);
        } else {
            return defaultValue;
        }
    }
    
    /**
     * Convert count to string representation with default format of count
     * 
     * @param count count to convert
     * @return count string representation or empty string if count is null
     */
    public static String countToString(BigDecimal count) {
        return countToString(count, "");
    }

    /**
     * Convert count to string representation with default format of count
     * 
     * @param count count to convert
     * @param defaultValue default return value when count is null
     * @return count string representation or default value if count is null
     */
    public static String countToString(BigDecimal count, String defaultValue) {
        if (count != null) {
            return ((DecimalFormat) DEFAULT_COUNT_FORMAT.clone()).format(count);
        } else {
            return defaultValue;
        }
    }

    /**
     * Convert string to count representation with default format of count
     * 
     * @param count count string representation
     * @return created count
     * @throws ParseException
     */
    public static BigDecimal stringToCount(String count) throws ParseException {
        return stringToCount(count, null);
    }

    /**
     * Convert string to count representation with default format of count
     * 
     * @param count count string representation
     * @param defaultValue default count if count string is blank
     * @return created count
     * @throws ParseException
     */
    public static BigDecimal stringToCount(String count, BigDecimal defaultValue) throws ParseException {
        if (StringUtils.isNotBlank(count)) {
            // Same parsing rules as stringToCurrency: blank input gives the default, trailing text
            // is ignored, and the input scale is kept.
            return (BigDecimal) ((DecimalFormat) DEFAULT_COUNT_FORMAT.clone()).parseObject(count);
        } else {
            return defaultValue;
        }
    }

    /**
     * Convert number to string representation with default format of simple 
     * number or empty string if number is null
     * 
     * @param number number to convert
     * @return number string representation or empty string if number is null
     */
    public static String simpleNumberToString(BigDecimal number) {
        return simpleNumberToString(number, "");
    }

    /**
     * Convert number to string representation with default format of simple
     * number or default string value if number is null
     * 
     * @param number number to convert
     * @param defaultValue default value if number is null
     * @return number string representation or default value if number is null
     */
    public static String simpleNumberToString(BigDecimal number, String defaultValue) {
        if (number != null) {
            return ((DecimalFormat) SIMPLE_NUMBER_FORMAT.clone()).format(number);
        } else {
            return defaultValue;
        }
    }

    /**
     * Convert string to simple number representation with default format of simple number
     * 
     * @param number number string representation
     * @return created number
     * @throws ParseException
     */
    public static BigDecimal stringToSimpleNumber(String number) throws ParseException {
        return stringToSimpleNumber(number, null);
    }

    /**
     * Convert string to simple number representation with default format of simple number
     * 
     * @param number number string representation
     * @param defaultValue default number if number is blank
     * @return created number
     * @throws ParseException
     */
    public static BigDecimal stringToSimpleNumber(String number, BigDecimal defaultValue) throws ParseException {
        if (StringUtils.isNotBlank(number)) {
            // Same parsing rules as stringToCurrency, using the simple-number pattern.
            return (BigDecimal) ((DecimalFormat) SIMPLE_NUMBER_FORMAT.clone()).parseObject(number);
        } else {
            return defaultValue;
        }
    }
    
    /**
     * Convert date and time to string in appropriate format or empty string 
     * if date parameter is null.
     * 
     * @see AbstractApplicationManager#DEFAULT_DATETIME_FORMAT
     * @param dateTime date to convert to string
     * @return string representation of date or empty string if dateTime is null
     */
    public static String timestampToString(Date dateTime) {
        return timestampToString(dateTime, "");
    }

    /**
     * Convert date and time to string in appropriate format or return
     * default parameter if date parameter is null.
     * 
     * @see AbstractApplicationManager#DEFAULT_DATETIME_FORMAT
     * @param dateTime date to convert to string
     * @param defaultValue default return value when dateTime date to convert is null
     * @return string representation of date or default string value if dateTime is null
     */
    public static String timestampToString(Date dateTime, String defaultValue) {
        if (dateTime != null) {
            // Uses day.month.year with a 24-hour clock and seconds.
            return DateTimeUtils.dateToString(dateTime, DEFAULT_DATETIME_FORMAT);
        } else {
            return defaultValue;
        }
    }

    /**
     * Convert string to date with default format or null if string is blank.
     * 
     * @see AbstractApplicationManager#DEFAULT_DATETIME_FORMAT
     * @param dateTime date to convert as string
     * @return created date or null if string date is blank
     */
    public static Date stringToTimestamp(String dateTime) {
        return stringToTimestamp(dateTime, null);
    }

    /**
     * Convert string to date with default format or default value if string is blank.
     * default date value that will be given if dateTime as string is blank.
     * 
     * @see AbstractApplicationManager#DEFAULT_DATETIME_FORMAT
     * @param dateTime date to convert as string
     * @param defaultValue
     *            default date used if dateTime paramater is blank
     * @return created date or default date value if dateTime is blank
     */
    public static Date stringToTimestamp(String dateTime, Date defaultValue) {
        if (StringUtils.isNotBlank(dateTime)) {
            return DateTimeUtils.stringToDate(dateTime, DEFAULT_DATETIME_FORMAT);
        } else {
            return defaultValue;
        }
    }

    /**
     * Convert date to string in appropriate format or empty string if date parameter is null.
     * 
     * @see AbstractApplicationManager#DEFAULT_DATE_FORMAT
     * @param date date to convert to string
     * @return string representation of date or empty string if date parameter is null
     */
    public static String dateToString(Date date) {
        return dateToString(date, "");
    }

    /**
     * Convert date to string in appropriate format or return default parameter if date parameter is null.
     * 
     * @see AbstractApplicationManager#DEFAULT_DATE_FORMAT
     * @param date date to convert to string
     * @param defaultValue default return value when date parameter is null
     * @return string representation of date or default parameter if date parameter is null
     */
    public static String dateToString(Date date, String defaultValue) {
        if (date != null) {
            // Uses day.month.year with no time part.
            return DateTimeUtils.dateToString(date, DEFAULT_DATE_FORMAT);
        } else {
            return defaultValue;
        }
    }

    /**
     * Convert string to date with default format or null if string is blank.
     * 
     * @see AbstractApplicationManager#DEFAULT_DATE_FORMAT
     * @param date date to convert as string
     * @return created date or null if string date is blank
     */
    public static Date stringToDate(String date) {
        return stringToDate(date, null);
    }

    /**
     * Convert string to date with default format or default value if string is blank.
     * default date value that will be given if date as string is blank.
     * 
     * @see AbstractApplicationManager#DEFAULT_DATE_FORMAT
     * @param date date to convert as string
     * @param defaultValue default date used if date paramater is blank
     * @return created date or default date value if date is blank
     */
    public static Date stringToDate(String date, Date defaultValue) {
        if (StringUtils.isNotBlank(date)) {
            return DateTimeUtils.stringToDate(date, DEFAULT_DATE_FORMAT);
        } else {
            return defaultValue;
        }
    }

    /**
     * Return global configuration instance
     * 
     * @return global configuration instance
     */
    public static ConfigurationManager getConfig() {
        return ConfigurationManager.getInstance();
    }

    /**
     * Creating connection with prepared datasource.
     * 
     * @return Return prepared connection
     * @throws SQLException
     *             configuration error exception
     * @throws NamingException
     *             cannot get configuration from jndi name
     */
    public static Connection createConnection() throws SQLException, NamingException {
        // create a context for Naming operations
        InitialContext context = new InitialContext();
        // The finally block closes the naming context even when the lookup or getConnection
        // throws. It does not close the returned connection, which the caller owns and must close.
        try {
            // access jndi for datasource
            DataSource dataSource = (DataSource) context.lookup(getConfig().getString(CONFIG__DB_JNDI_NAME));

            // and create new connection
            return dataSource.getConnection();
        } finally {
            context.close();
        }
    }

    /**
     * 
     * @return creating new database connection for loaded database driver
     * @throws SQLException
     * @throws NamingException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static Connection createDirectConnection() throws SQLException, NamingException, ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        DriverManager.registerDriver((Driver) Class.forName(
                getConfig().getString("site.database.driverClassName")).newInstance());
        // Driver class, URL, user and password come from the site.database.* settings. The caller
        // owns the returned connection and must close it.
        return DriverManager.getConnection(getConfig().getString("site.database.url"),
                getConfig().getString("site.database.user"), getConfig().getString("site.database.password"));
    }

    /**
     * Cached site URL from configuration.
     */
    private static String siteURL;

    /**
     * @return site URL from configuration parameter
     */
    public static String getSiteURL() {
        // The value is read once and kept for the life of the class, so later configuration
        // changes are not seen. A missing setting leaves the field null and is read again on the
        // next call.
        if (siteURL == null) {
            siteURL = getConfig().getString("site.url");
        }
        return siteURL;
    }

    /**
     * Get valid mail receivers from config.
     * 
     * @param settingsKey
     *            settings key that contains mails
     * @return email list from config
     */
    public Set<String> getMailReceivers(String settingsKey) {
        Set<String> receivers = new HashSet<>();
        // A blank key or an absent list yields an empty set, never null.
        if (StringUtils.isNotBlank(settingsKey)) {
            List<String> mails = getConfig().getList(settingsKey, true);
            if (mails != null) {
                for (String mail : mails) {
                    // Blank entries and entries that fail email validation are silently dropped,
                    // and duplicates collapse into one. The result is a HashSet, so its order does
                    // not follow the configuration order.
                    if (StringUtils.isNotBlank(mail) && ValidationUtils.isEmailValid(mail) && !receivers.contains(mail)) {
                        receivers.add(mail);
                    }
                }
            }
        }
        return receivers;
    }
    
    /**
     * Send mails to given receivers list.
     * @param receivers receivers list
     * @param template template of mail
     * @param params template parameters
     * @throws JAXBException
     * @throws EmailException
     * @throws AddressException
     */
    public void sendMails(Collection<String> receivers, String template, Map<String, Object> params) throws JAXBException, EmailException, AddressException {
        // A null or empty collection sends nothing.
        if (receivers != null && !receivers.isEmpty()) {
            for (String watcherEmail : receivers) {
                if (!StringUtils.isBlank(watcherEmail)) {
                    // Addresses are trimmed before InternetAddress parses them, and a malformed
                    // one throws AddressException. The loop stops at the first failure, so
                    // receivers before it have already been mailed and those after it are not.
                    MailManager.getInstance().sendMail(template, new InternetAddress(watcherEmail.trim()), params);
                }
            }
        }
    }

    /**
     * Protected constructor for subclasses.
     */
    protected AbstractApplicationManager() {
    }

}
