package ua.com.calvanor.commons.sqldb;

/**
 * Converts the column value of a field to upper case.
 */
public class UpperCaseConverter implements QueryFieldConverter<Object, Object, Object> {
	@Override
	@SuppressWarnings("unchecked")
	public <P, C> P convert(Object target, C value) {
		// Null stays null; any other value becomes its toString() in upper case.
		return value == null ? null : (P) value.toString().toUpperCase();
	}
}
