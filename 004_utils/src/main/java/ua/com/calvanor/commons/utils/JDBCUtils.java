package ua.com.calvanor.commons.utils;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Набор полезных методов для работы с JDBC.
 */
public final class JDBCUtils {
	
	/**
	 * Находит по имени колонки columnName ее индекс.
	 * Сравнения ведет без учета регистра.
	 * 
	 * @param rs
	 * @param columnName
	 * @return int - если не найдено, то возвращает -1
	 * @throws SQLException
	 */
	public static int getColumnIndexByColumnName(ResultSet rs, String columnName) throws SQLException {
		return getColumnIndexByColumnName(rs, columnName, true);
	}
	
	/**
	 * Находит по имени колонки columnName ее индекс.
	 * Сравнения ведет с учетом или без учета регистра.
	 * 
	 * @param rs
	 * @param columnName
	 * @param ignoreCase - считать или игнорировать регистр.
	 * @return int - если не найдено, то возвращает -1
	 * @throws SQLException
	 */
	public static int getColumnIndexByColumnName(ResultSet rs, String columnName, boolean ignoreCase) throws SQLException {
		// Indexes are 1-based and -1 means not found. This matches getColumnName and ignores case
		// by default.
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			if ((ignoreCase && rsmd.getColumnName(i).equalsIgnoreCase(columnName)) ||
					(!ignoreCase && rsmd.getColumnName(i).equals(columnName))) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Находит по alias'у колонки columnName ее индекс.
	 * Сравнения ведет с учетом регистра.
	 * 
	 * @param rs
	 * @param columnName
	 * @return int - если не найдено, то возвращает -1
	 * @throws SQLException
	 */
	public static int getColumnIndexByColumnAlias(ResultSet rs, String columnName) throws SQLException {
		return getColumnIndexByColumnAlias(rs, columnName, false);
	}
	
	/**
	 * Находит по alias'у колонки columnName ее индекс.
	 * Сравнения ведет с учетом или без учета регистра.
	 * 
	 * @param rs
	 * @param columnName
	 * @param ignoreCase - считать или игнорировать регистр.
	 * @return int - если не найдено, то возвращает -1
	 * @throws SQLException
	 */
	public static int getColumnIndexByColumnAlias(ResultSet rs, String columnName, boolean ignoreCase) throws SQLException {
		// This matches getColumnLabel, the AS alias, and is case-sensitive by default, unlike the
		// name lookup.
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			if ((ignoreCase && rsmd.getColumnLabel(i).equalsIgnoreCase(columnName)) ||
					(!ignoreCase && rsmd.getColumnLabel(i).equals(columnName))) {
				return i;
			}
		}
		return -1;
	}
	
	public static boolean isContainsColumnLabel(ResultSet rs, String columnLabel) {
		try {
			// findColumn throws when the label is absent. That, and any other SQLException, is
			// reported as false.
			return rs.findColumn(columnLabel) > 0;
		} catch (SQLException ignore) {
			return false;
		}
	}
	
	public static <T> T getColumnValue(ResultSet rs, String columnLabel, Class<T> propertyType) throws SQLException {
		// A missing column and an SQL NULL both return null, so the caller cannot tell them apart.
		int columnIndex = getColumnIndexByColumnAlias(rs, columnLabel);
		if (columnIndex > 0) {
			return getColumnValue(rs, columnIndex, propertyType);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getColumnValue(ResultSet rs, int columnIndex, Class<T> propertyType) throws SQLException {
		// getObject is called first because getInt, getBoolean and similar return 0 or false for
		// SQL NULL. Checking here makes NULL come back as null even for primitive target classes.
		Object obj = rs.getObject(columnIndex);
		if (obj == null) {
			return null;
		}
		if (propertyType == null) {
			return (T)obj;
		}
		if (propertyType.equals(String.class)) {
			return (T)rs.getString(columnIndex);
		} else if (propertyType.equals(int.class) || propertyType.equals(Integer.class)) {
			return (T)(Integer)rs.getInt(columnIndex);
		} else if (propertyType.equals(boolean.class) || propertyType.equals(Boolean.class)) {
			return (T)(Boolean)rs.getBoolean(columnIndex);
		} else if (propertyType.equals(long.class) || propertyType.equals(Long.class)) {
			return (T)(Long)rs.getLong(columnIndex);
		} else if (propertyType.equals(double.class) || propertyType.equals(Double.class)) {
			return (T)(Double)rs.getDouble(columnIndex);
		} else if (propertyType.equals(float.class) || propertyType.equals(Float.class)) {
			return (T)(Float)rs.getFloat(columnIndex);
		} else if (propertyType.equals(short.class) || propertyType.equals(Short.class)) {
			return (T)(Short)rs.getShort(columnIndex);
		} else if (propertyType.equals(byte.class) || propertyType.equals(Byte.class)) {
			return (T)(Byte)rs.getByte(columnIndex);
		} else if (propertyType.equals(Timestamp.class)) {
			return (T)rs.getTimestamp(columnIndex);
		} else if (propertyType.equals(BigDecimal.class)) {
			return (T)rs.getBigDecimal(columnIndex);
		} else {
			// An unlisted type returns the driver's object unconverted. A mismatch only shows up
			// as ClassCastException where the caller assigns the result.
			return (T)obj;
		}
	}
	
	/**
	 * This follows the same rules as the ResultSet version, applied to OUT parameters of a call.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getColumnValue(CallableStatement call, int columnIndex, Class<T> propertyType) throws SQLException {
		Object obj = call.getObject(columnIndex);
		if (obj == null) {
			return null;
		}
		if (propertyType == null) {
			return (T)obj;
		}
		if (propertyType.equals(String.class)) {
			return (T)call.getString(columnIndex);
		} else if (propertyType.equals(int.class) || propertyType.equals(Integer.class)) {
			return (T)(Integer)call.getInt(columnIndex);
		} else if (propertyType.equals(boolean.class) || propertyType.equals(Boolean.class)) {
			return (T)(Boolean)call.getBoolean(columnIndex);
		} else if (propertyType.equals(long.class) || propertyType.equals(Long.class)) {
			return (T)(Long)call.getLong(columnIndex);
		} else if (propertyType.equals(double.class) || propertyType.equals(Double.class)) {
			return (T)(Double)call.getDouble(columnIndex);
		} else if (propertyType.equals(float.class) || propertyType.equals(Float.class)) {
			return (T)(Float)call.getFloat(columnIndex);
		} else if (propertyType.equals(short.class) || propertyType.equals(Short.class)) {
			return (T)(Short)call.getShort(columnIndex);
		} else if (propertyType.equals(byte.class) || propertyType.equals(Byte.class)) {
			return (T)(Byte)call.getByte(columnIndex);
		} else if (propertyType.equals(Timestamp.class)) {
			return (T)call.getTimestamp(columnIndex);
		} else if (propertyType.equals(BigDecimal.class)) {
			return (T)call.getBigDecimal(columnIndex);
		} else {
			return (T)obj;
		}
	}
	
	/**
	 * Получаем значение типа Short из колонки с alias columnAlias.<br/>
	 * Если значение колонки окажеться больше границы типа Short, то будет
	 * трактовано как Short.MAX_VALUE или Short.MIN_VALUE.</br/>
	 * Иначе же, результат будет равен значением получаемого из колонки значения.</p>
	 * 
	 * @param rs
	 * @param columnAlias
	 * @return short
	 * @throws SQLException
	 * @see NumberUtils
	 * @see NumberUtils#trimToShort(long)
	 */
	public static short getShortValueTrimToBorder(ResultSet rs, String columnAlias) throws SQLException {
		// getLong returns 0 for SQL NULL, so NULL reaches trimToShort as 0.
		return NumberUtils.trimToShort(rs.getLong(columnAlias));
	}
	
	/**
	 * Получаем значение типа Short из колонки с индексом columnIndex.<br/>
	 * Если значение колонки окажеться больше границы типа Short, то будет
	 * трактовано как Short.MAX_VALUE или Short.MIN_VALUE.</br/>
	 * Иначе же, результат будет равен значением получаемого из колонки значения.</p>
	 * 
	 * @param rs
	 * @param columnIndex
	 * @return short
	 * @throws SQLException
	 * @see NumberUtils
	 * @see NumberUtils#trimToShort(long)
	 */
	public static short getShortValueTrimToBorder(ResultSet rs, int columnIndex) throws SQLException {
		return NumberUtils.trimToShort(rs.getLong(columnIndex));
	}
	
	/**
	 * Вытаскиваем возвращаемое значение после вызова метода
	 * CallableStatement#execute#getInt() и конвертируем в short.
	 * 
	 * @param call
	 * @param columnIndex
	 * @return Short
	 * @throws SQLException
	 */
	public static Short getShortValueTrimToBorder(CallableStatement call, int columnIndex) throws SQLException {
		// Reading through Integer keeps SQL NULL as a null result instead of 0.
		Integer val = getColumnValue(call, columnIndex, Integer.class);
		if (val != null) {
			return NumberUtils.trimToShort(val.intValue());
		}
		return null;
	}
	
	public static Short getShortValue(ResultSet rs, String columnAlias) throws SQLException {
		return getColumnValue(rs, columnAlias, Short.class);
	}
	
	public static Short getShortValue(ResultSet rs, int columnIndex) throws SQLException {
		return getColumnValue(rs, columnIndex, Short.class);
	}
	
	public static Integer getIntegerValue(ResultSet rs, String columnAlias) throws SQLException {
		return getColumnValue(rs, columnAlias, Integer.class);
	}
	
	public static Integer getIntegerValue(ResultSet rs, int columnIndex) throws SQLException {
		return getColumnValue(rs, columnIndex, Integer.class);
	}
	
	public static Long getLongValue(ResultSet rs, String columnAlias) throws SQLException {
		return getColumnValue(rs, columnAlias, Long.class);
	}
	
	public static Long getLongValue(ResultSet rs, int columnIndex) throws SQLException {
		return getColumnValue(rs, columnIndex, Long.class);
	}
	
	public static BigDecimal getBigDecimalValue(ResultSet rs, String columnAlias) throws SQLException {
		return getColumnValue(rs, columnAlias, BigDecimal.class);
	}
	
	public static BigDecimal getBigDecimalValue(ResultSet rs, int columnIndex) throws SQLException {
		return getColumnValue(rs, columnIndex, BigDecimal.class);
	}
	
	public static String getStringValue(ResultSet rs, String columnAlias) throws SQLException {
		return getColumnValue(rs, columnAlias, String.class);
	}
	
	public static String getStringValue(ResultSet rs, int columnIndex) throws SQLException {
		return getColumnValue(rs, columnIndex, String.class);
	}
	
	public static Boolean getBooleanValue(ResultSet rs, String columnAlias) throws SQLException {
		return getColumnValue(rs, columnAlias, Boolean.class);
	}
	
	public static Boolean getBooleanValue(ResultSet rs, int columnIndex) throws SQLException {
		return getColumnValue(rs, columnIndex, Boolean.class);
	}
	
	/**
	 * The value is returned as a Timestamp, so the time of day is kept.
	 */
	public static Date getDateValue(ResultSet rs, String columnAlias) throws SQLException {
		return getColumnValue(rs, columnAlias, Timestamp.class);
	}
	
	public static Date getDateValue(ResultSet rs, int columnIndex) throws SQLException {
		return getColumnValue(rs, columnIndex, Timestamp.class);
	}
	
	/**
	 * Each setter maps null to setNull with the matching SQL type, because the primitive setters
	 * cannot express NULL.
	 */
	public static void setStringValue(PreparedStatement ps, int index, String value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			ps.setString(index, value);
		}
	}
	
	public static void setIntegerValue(PreparedStatement ps, int index, Integer value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.INTEGER);
		} else {
			ps.setInt(index, value);
		}
	}
	
	public static void setIntValue(PreparedStatement ps, int index, int value) throws SQLException {
		ps.setInt(index, value);
	}
	
	public static void setShortValue(PreparedStatement ps, int index, Short value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.SMALLINT);
		} else {
			ps.setShort(index, value);
		}
	}
	
	public static void setLongValue(PreparedStatement ps, int index, Long value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.BIGINT);
		} else {
			ps.setLong(index, value);
		}
	}
	
	public static void setBigDecimalValue(PreparedStatement ps, int index, BigDecimal value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.NUMERIC);
		} else {
			ps.setBigDecimal(index, value);
		}
	}
	
	public static void setDateValue(PreparedStatement ps, int index, Date value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.DATE);
		} else {
			// The value is bound as SQL DATE; setTimestampValue binds the full time.
			ps.setDate(index, new java.sql.Date(value.getTime()));
		}
	}
	
	public static void setTimestampValue(PreparedStatement ps, int index, Date value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.TIMESTAMP);
		} else {
			ps.setTimestamp(index, new Timestamp(value.getTime()));
		}
	}
	
	public static void setBitesValue(PreparedStatement ps, int index, byte[] value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.BINARY);
		} else {
			ps.setBytes(index, value);
		}
	}
	
	public static void setBooleanValue(PreparedStatement ps, int index, Boolean value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.BOOLEAN);
		} else {
			ps.setBoolean(index, value);
		}
	}
	
	/**
	 * Создание массива для PSQL.<br/>
	 * Каждая строка двумерного массива elements превращается в составное значение (запись),
	 * в котором элементы взяты в кавычки, а символы '"' и '\' экранируются; элемент null остаётся пустым полем (NULL).</br>
	 * Например, элементы {{"A", "B", "C"},{"X", "Y", "Z"}} будут представлены как
	 * массив: <pre>{("A","B","C"), ("X","Y","Z")}</pre></p>
	 * 
	 * @param conn - соединение с БД (сам инстанцирует Array)
	 * @param typeName - тип элементов массива PSQL
	 * @param elements - в данном случае двумерный массив строк (String[][])
	 * @return Array или null, если elements равен null
	 * @throws SQLException
	 */
	public static Array createArrayOf(Connection conn, String typeName, String[][] elements) throws SQLException {
		// Null elements yield null. Each row becomes one record literal. A null element leaves an
		// empty field (NULL), while "" stays as a quoted empty string, so {"a\"b", null, ""} gives
		// ("a\"b",,""). A zero-length row gives "()".
		if (elements != null) {
			String[] result = new String[elements.length];
			for (int k = 0; k < elements.length; k++) {
				StringBuilder buf = new StringBuilder("(");
				for (int i = 0; i < elements[k].length; i++) {
					String str = elements[k][i];
					if (str != null) {
						buf.append('"');
						for (int j = 0; j < str.length(); j++) {
							char c = str.charAt(j);
							if (c == '"' || c == '\\') {
								buf.append('\\');
							}
							buf.append(c);
						}
						buf.append('"');
					}
					if (i < (elements[k].length - 1)) {
						buf.append(',');
					}
				}
				buf.append(")");
				result[k] = buf.toString();
			}
			return conn.createArrayOf(typeName, result);
		}
		return null;
	}

}
