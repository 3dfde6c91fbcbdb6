/*
 * Describes how one object property maps to one query column: the two names, a primary-key flag,
 * optional value functions for the column and for the parameter, and an optional converter.
 * Virtual status is derived rather than stored. A side counts as virtual only when its value
 * function is non-blank and either the explicit flag is set or that side's name is blank.
 * isVirtual widens this so that the flag alone is enough.
 */
package ua.com.calvanor.commons.sqldb.impl;

import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.QueryFieldConverter;
import ua.com.calvanor.commons.sqldb.QueryMetadataField;

public class QueryMetadataFieldImpl implements QueryMetadataField {
	private String propertyName;
	
	private String columnName;
	
	private boolean primaryKey = false;
	
	private String columnValueFunction;
	
	private String paramValueFunction;
	
	private boolean virtual = false;
	
	private QueryFieldConverter converter;
	
	public QueryMetadataFieldImpl() {
	}
	
	public QueryMetadataFieldImpl(String propertyName, String columnName) {
		this(propertyName, columnName, false);
		
	}
	
	public QueryMetadataFieldImpl(String propertyName, String columnName, boolean primaryKey) {
		super();
		this.propertyName = propertyName;
		this.columnName = columnName;
		this.primaryKey = primaryKey;
	}

	/**
	 * Виртуальное свойство: задана функция значения параметра и, помимо
	 * свойства "virtual", проверяется отсутствие имени свойства
	 * 
	 * @see ua.com.calvanor.commons.sqldb.QueryMetadataField#isVirtualProperty()
	 */
	@Override
	public boolean isVirtualProperty() {
		// For example, paramValueFunction "f" with a null propertyName and the flag false gives
		// true. With propertyName "id" it gives false unless the flag is set. A blank function
		// always gives false, whatever the flag.
		return StringUtils.isNotBlank(this.getParamValueFunction())
				&& (virtual || StringUtils.isBlank(this.getPropertyName()));
	}

	/**
	 * Виртуальная колонка: задана функция значения колонки и, помимо
	 * свойства "virtual", проверяется отсутствие имени колонки
	 * 
	 * @see ua.com.calvanor.commons.sqldb.QueryMetadataField#isVirtualColumn()
	 */
	@Override
	public boolean isVirtualColumn() {
		return StringUtils.isNotBlank(this.getColumnValueFunction())
				&& (virtual || StringUtils.isBlank(this.getColumnName()));
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getParamValueFunction() {
		return paramValueFunction;
	}

	public void setParamValueFunction(String paramValueFunction) {
		this.paramValueFunction = paramValueFunction;
	}
	
	public String getColumnValueFunction() {
		return columnValueFunction;
	}

	public void setColumnValueFunction(String columnValueFunction) {
		this.columnValueFunction = columnValueFunction;
	}
	
	public boolean isVirtual() {
		// Unlike the two checks above, the flag alone makes this true, even when no value function
		// is set at all.
		return virtual || isVirtualProperty() || isVirtualColumn();
	}
	
	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}
	
	public QueryFieldConverter getConverter() {
		return converter;
	}

	public void setConverter(QueryFieldConverter converter) {
		this.converter = converter;
	}

	@Override
	public String toString() {
		// Primary keys get an asterisk after the property name, for example "id* [ID]", and null
		// names print as "null".
		return propertyName + (primaryKey ? "*" : "") + " [" + columnName + "]";
	}
	
}
