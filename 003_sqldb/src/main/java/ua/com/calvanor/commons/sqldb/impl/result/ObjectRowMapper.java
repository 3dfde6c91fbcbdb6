/*
 * Maps one JDBC result row into a result object that is either a Map or a bean, guided by the
 * query's metadata, converters and column rules. mapRow returns the lone column value for a bare
 * one-column select; otherwise it asks the factory for an object and fills it. Filling branches on
 * whether the object is a Map. For beans, mapColumnsToProperties first builds a per-column array
 * of property indices or negative marker codes. findColumnName decides which columns belong to the
 * object being filled, by table alias prefix and by exclusion list, and returns the unprefixed
 * name.
 */
package ua.com.calvanor.commons.sqldb.impl.result;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.PropertyHolder;
import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.QueryMetadataField;
import ua.com.calvanor.commons.sqldb.QueryTemplatesManager;
import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.SelectQuery;
import ua.com.calvanor.commons.sqldb.errors.QueryMetadataNotDefinedException;
import ua.com.calvanor.commons.sqldb.errors.UnknownColumnException;
import ua.com.calvanor.commons.sqldb.utils.ValueResolverUtils;
import ua.com.calvanor.commons.utils.BeanUtils;
import ua.com.calvanor.commons.utils.CollectionUtils;
import ua.com.calvanor.commons.utils.JDBCUtils;

public class ObjectRowMapper<T> extends AbstractDataObjectRowMapper<T> {

	/**
	 * Marker codes kept in the column-to-property array; being negative, they never clash with a
	 * real index into the property descriptor array.
	 */
	protected static final int PROPERTY_NOT_FOUND = -1;
	protected static final int COLUMN_EXCLUDED = -2;

	/**
	 * Column refers to {@link PropertyHolder} property
	 */
	protected static final int ADDITIONAL_PROPERTY_COLUMN = -4;
	/**
	 * Column refers to Map property holder or {@link PropertyHolder} property
	 */
	protected static final int UNKNOWN_ATTRIBUTE_COLUMN = -8;

	/**
	 * Metadata of the master object; findColumnName compares other metadata against it to decide
	 * whether unaliased columns belong to that object.
	 */
	protected final QueryMetadata queryMetadata;
	protected final ResultObjectFactory<? extends T> resultObjectFactory;
	private final boolean ignoreUnknownColumns;
	private final boolean useUnknownColumns;
	private final Collection<String> excludeColumns;

	public ObjectRowMapper(SelectQuery<?> query) {
		this.queryMetadata = query.getQueryMetadata();
		this.resultObjectFactory = (ResultObjectFactory<? extends T>)query.getResultObjectFactory();
		this.ignoreUnknownColumns = query.isIgnoreUnknownColumns();
		this.useUnknownColumns = query.isUseUnknownColumns();
		this.excludeColumns = query.getExcludeColumns();
	}

	@Override
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();

		// check for simple one-column select
		if (resultObjectFactory == null && queryMetadata == null && rsmd.getColumnCount() == 1) {
			// With no factory and no metadata, a one-column row yields its raw value, such as a
			// count, instead of an object.
			return (T)JDBCUtils.getColumnValue(rs, 1, Object.class);
		}

		// Reached whenever the shortcut above does not apply; the factory gets the row and the
		// current params to build an empty Map or bean.
		T result = resultObjectFactory.createResultObject(rs, rowNum, getParams());
		// Filled as the master object with no explicit alias, so the metadata's own table alias
		// decides which columns match.
		fillObject(result, rs, rowNum, queryMetadata, null, true);

		return result;
	}

	/**
	 *
	 * @param resultObject result object. Can be POJO or Map
	 * @throws SQLException
	 */
	protected void fillObject(
			Object resultObject, ResultSet rs, int rowNum, QueryMetadata resultObjectMetadata, String alias, boolean masterObject)
					throws SQLException {

		// Uses the query-wide exclusion list for the object being filled.
		fillObject(resultObject, rs, rowNum, resultObjectMetadata, alias, excludeColumns, masterObject);
	}

	/**
	 *
	 * @param resultObject result object. Can be POJO or Map
	 * @return true if resultObject contains NOT-null property
	 * @throws SQLException
	 */
	protected boolean fillObject(
			Object resultObject, ResultSet rs, int rowNum, QueryMetadata resultObjectMetadata, String alias,
			Collection<String> excludeColumns, boolean masterObject)
					throws SQLException {

		// bean mapping requires metadata
		if (!(resultObject instanceof Map) && resultObjectMetadata == null) {
			// Only Maps may have null metadata; then each non-excluded column is stored under its
			// label.
			throw new QueryMetadataNotDefinedException();
		}

		return resultObject instanceof Map
				? fillResultMap((Map<String, Object>)resultObject, rs, resultObjectMetadata, alias, excludeColumns, masterObject)
						: fillBeanProperties(resultObject, rs, resultObjectMetadata, alias, excludeColumns, masterObject);
	}

	/**
	 * Returns true once any column value, after conversion, is non-null, so a caller can tell an
	 * all-null row from a filled one.
	 */
	protected boolean fillResultMap(
			Map<String, Object> resultMap, ResultSet rs, QueryMetadata resultObjectMetadata, String alias,
			Collection<String> excludeColumns, boolean masterObject) throws SQLException {

		boolean isNotEmpty = false;

		ResultSetMetaData rsmd = rs.getMetaData();

		for (int col = 1; col <= rsmd.getColumnCount(); col++) {

			// Null means the column is excluded or prefixed for another alias; otherwise this is
			// the label with this object's alias prefix removed.
			String columnName = findColumnName(rsmd, col, resultObjectMetadata, alias, excludeColumns, masterObject);
			if (columnName == null) {
				// skip excluded column or column of another table alias
				continue;
			}

			String propertyName = columnName;
			QueryMetadataField field = null;
			if (resultObjectMetadata != null) {
				field = resultObjectMetadata.findFieldByColumnName(columnName);
				propertyName = field == null ? null : field.getPropertyName();
				// Metadata exists but has no field, or no property name, for this column.
				if (propertyName == null) {
					if (ignoreUnknownColumns) {
						// skip unknown column
						continue;
					}

					if (!useUnknownColumns) {
						throw new UnknownColumnException("Could not find property to map for column with name '" + columnName + "'!");
					}

					// create property based on column name
					propertyName = columnName;
				}
			}

			Object value = JDBCUtils.getColumnValue(rs, col, Object.class);
			if (field != null && field.getConverter() != null) {
				value = field.getConverter().convert(resultMap, value);
			}

			// Checked after conversion, so a converter that turns a value into null leaves the row
			// counted as empty.
			if (!isNotEmpty && value != null) {
				isNotEmpty = true;
			}

			resultMap.put(propertyName, value);
		}

		return isNotEmpty;
	}

	protected boolean fillBeanProperties(
			Object bean, ResultSet rs, QueryMetadata resultObjectMetadata, String alias,
			Collection<String> excludeColumns, boolean masterObject) throws SQLException {

		boolean isNotEmpty = false;

		PropertyDescriptor[] props = ValueResolverUtils.collectPropertyDescriptors(bean.getClass());
		// Entry i describes result column i + 1, since JDBC columns are 1-based.
		int[] columnToPropertyMapping = mapColumnsToProperties(rs.getMetaData(), bean, props, resultObjectMetadata, alias, excludeColumns, masterObject);

		for (int i = 0; i < columnToPropertyMapping.length; i++) {
			if (columnToPropertyMapping[i] == PROPERTY_NOT_FOUND ||
					columnToPropertyMapping[i] == COLUMN_EXCLUDED) {
				continue;
			}

			Class<?> propType = Object.class;
			if (columnToPropertyMapping[i] != ADDITIONAL_PROPERTY_COLUMN &&
					columnToPropertyMapping[i] != UNKNOWN_ATTRIBUTE_COLUMN) {
				// Only real descriptor indices give a typed read; PropertyHolder and unknown
				// columns are read as Object.
				propType = props[columnToPropertyMapping[i]].getPropertyType();
			}
			Object value = JDBCUtils.getColumnValue(rs, i + 1, propType);

			// Recomputes the stripped column name to find the field's converter; the bean itself
			// is passed as the converter's target.
			QueryMetadataField field = resultObjectMetadata.findFieldByColumnName(findColumnName(rs.getMetaData(), i + 1, resultObjectMetadata, alias, excludeColumns, masterObject));
			if (field != null && field.getConverter() != null) {
				value = field.getConverter().convert(bean, value);
			}
			if (!isNotEmpty && value != null) {
				isNotEmpty = true;
			}
			// Done after the emptiness check, so a null int column set to its primitive default
			// still does not mark the row non-empty; the default replaces null because a primitive
			// setter cannot take null.
			if (value == null && propType != null && propType.isPrimitive()) {
				value = BeanUtils.PRIMITIVE_DEFAULTS.get(propType);
			}
			if (columnToPropertyMapping[i] != ADDITIONAL_PROPERTY_COLUMN &&
					columnToPropertyMapping[i] != UNKNOWN_ATTRIBUTE_COLUMN) {
				ValueResolverUtils.callSetter(bean, props[columnToPropertyMapping[i]], value);
			} else {
				String columnName = findColumnName(rs.getMetaData(), i + 1, resultObjectMetadata, alias, excludeColumns, masterObject);
				if (columnName != null) {
					// Unknown columns keep their column name; additional columns use the metadata
					// property name. The cast holds because unknown markers are given only to Map
					// or PropertyHolder objects, and Maps never reach this method.
					String propertyName = columnToPropertyMapping[i] == UNKNOWN_ATTRIBUTE_COLUMN ?
							columnName : resultObjectMetadata.findPropertyNameByColumnName(columnName);
					((PropertyHolder)bean).setPropertyValue(propertyName, value);
				}
			}
		}

		return isNotEmpty;
	}

	/**
	 * Builds one int per column: a descriptor index, or COLUMN_EXCLUDED,
	 * ADDITIONAL_PROPERTY_COLUMN, UNKNOWN_ATTRIBUTE_COLUMN, or PROPERTY_NOT_FOUND, which
	 * fillBeanProperties skips.
	 */
	private int[] mapColumnsToProperties(
			ResultSetMetaData rsmd,
			Object resultObject,
			PropertyDescriptor[] props,
			QueryMetadata resultObjectMetadata,
			String alias,
			Collection<String> excludeColumns,
			boolean masterObject) throws SQLException {

		int cols = rsmd.getColumnCount();
		int[] columnToProperty = new int[cols];
		// With ignoreUnknownColumns set, an unmatched column keeps this value and is skipped
		// silently.
		Arrays.fill(columnToProperty, PROPERTY_NOT_FOUND);

		for (int col = 0; col < cols; col ++) {

			String columnName = findColumnName(rsmd, col + 1, resultObjectMetadata, alias, excludeColumns, masterObject);
			if (columnName == null) {
				// skip excluded column or column of another table alias
				columnToProperty[col] = COLUMN_EXCLUDED;
				continue;
			}

			String propertyName = resultObjectMetadata.findPropertyNameByColumnName(columnName);

			if (propertyName != null) {
				columnToProperty[col] = findWritablePropertyDescriptor(props, propertyName);
				// The metadata names a property the bean has no setter for, but a PropertyHolder
				// can store it by name.
				if (columnToProperty[col] == PROPERTY_NOT_FOUND && resultObject instanceof PropertyHolder) {
					columnToProperty[col] = ADDITIONAL_PROPERTY_COLUMN;
				}
			}
			if (columnToProperty[col] == PROPERTY_NOT_FOUND && !ignoreUnknownColumns) {
				// For example, a column with no field and useUnknownColumns set is stored by name
				// on a PropertyHolder, yet still throws for a plain bean.
				if (!useUnknownColumns ||
						(!(resultObject instanceof Map) && !(resultObject instanceof PropertyHolder) &&
								columnToProperty[col] == PROPERTY_NOT_FOUND)) {
					throw new UnknownColumnException("Could not find property to map for column with name '" + columnName + "'!");
				}
				columnToProperty[col] = UNKNOWN_ATTRIBUTE_COLUMN;
			}
		}

		return columnToProperty;
	}

	/**
	 * Takes the first descriptor with the name and a setter; read-only properties never match.
	 */
	private int findWritablePropertyDescriptor(PropertyDescriptor[] props, String propertyName) {
		for (int i = 0; i < props.length; i++) {
			if (propertyName.equals(props[i].getName()) && props[i].getWriteMethod() != null) {
				return i;
			}
		}
		return PROPERTY_NOT_FOUND;
	}

	private String findColumnName(
			ResultSetMetaData rsmd, int columnNum,
			QueryMetadata resultObjectMetadata, String alias,
			Collection<String> excludeColumns,
			boolean masterObject) throws SQLException {

		// The label, not the base column name, so SELECT aliases take part in matching.
		String columnName = rsmd.getColumnLabel(columnNum);

		if (resultObjectMetadata == null || // i.e. Map
				// has no alias defined
				(StringUtils.isBlank(alias) && StringUtils.isBlank(resultObjectMetadata.getTableAlias()))) {

			// check if we have excluded column by result metadata, and if we have not result object's metadata then
			// this is main result object
			if ((resultObjectMetadata == null || resultObjectMetadata.equals(queryMetadata)) &&
					(excludeColumns == null || !CollectionUtils.containsIgnoreCase(excludeColumns, columnName))) {
				// Without any alias, columns go only to a Map or to the master object, and never
				// to nested metadata; exclusion is matched case-insensitively.
				return columnName;
			}

			return null;
		}

		// An explicit alias argument takes precedence over the metadata's table alias and is
		// trimmed first.
		String tableAlias = StringUtils.isNotBlank(alias) ? alias.trim() : resultObjectMetadata.getTableAlias();
		// A label made of alias u, the separator and name matches alias u and becomes name; an
		// unprefixed label is accepted only for the master object.
		if ((columnName.contains(QueryTemplatesManager.COLUMN_ALIAS_SEPARATOR) && columnName.startsWith(tableAlias + QueryTemplatesManager.COLUMN_ALIAS_SEPARATOR))
				||
				// sub-select properties are NOT prefixed, so do additional check for main object
				(masterObject && !columnName.contains(QueryTemplatesManager.COLUMN_ALIAS_SEPARATOR))
				) {
			columnName = StringUtils.removeStartIgnoreCase(columnName, tableAlias + QueryTemplatesManager.COLUMN_ALIAS_SEPARATOR);
			if (excludeColumns == null ||
					!CollectionUtils.containsIgnoreCase(excludeColumns, columnName)) {
				return columnName;
			}
			return null;
		}

		// The column is prefixed for another alias, or it is unprefixed while a non-master object
		// is being filled.
		return null;
	}

}
