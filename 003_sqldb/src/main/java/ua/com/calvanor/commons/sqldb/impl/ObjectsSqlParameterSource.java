/*
 * Resolves named SQL parameters against a list of objects (beans, Maps and PropertyHolder
 * instances), searching them in the order given. A dotted name such as "order.id" is resolved one
 * segment at a time. Each nested level is handled by a child source, cached per first segment,
 * which registers SQL types in the top-level source under the full dotted name. getSqlType falls
 * back to the class of the resolved value when no type is registered. A null bean property still
 * registers the type taken from its declaration.
 */
package ua.com.calvanor.commons.sqldb.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.jdbc.core.namedparam.AbstractSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

import ua.com.calvanor.commons.sqldb.PropertyHolder;

/**
 * ObjectsSqlParameterSource - реализация источника именованных параметров. Может определять тип параметра, если значение не пустое. 
 * Полезна при использовании для обработки DEFAULT-значения колонки, когда требуется указание типа. Например, OracleDB не может обработать
 * параметр не зная его типа, когда он пустой.
 * 
 */
public class ObjectsSqlParameterSource extends AbstractSqlParameterSource {
	
	/**
	 * Null on the top-level source. On a child, it holds the dotted path of the property the child
	 * wraps.
	 */
	private String prefix = null;
	
	/**
	 * Источник верхнего уровня: типы вложенных параметров регистрируются в нём под полным именем
	 */
	private ObjectsSqlParameterSource root = this;
	
	/**
	 * When false, a name missing from a Map or PropertyHolder resolves to null instead of failing.
	 */
	private boolean failIfNotFound;
	
	private Map<Object, BeanWrapper> wrappers = new HashMap<Object, BeanWrapper>();
	
	private List<Object> params = new ArrayList<Object>();
	
	private Map<String, SqlParameterSource> subparams = new HashMap<String, SqlParameterSource>();
	
	public ObjectsSqlParameterSource(Object[] params, boolean failIfNotFound) {
		this.failIfNotFound = failIfNotFound;
		// Null entries are dropped. A plain Map gets no BeanWrapper, so its keys are looked up
		// instead of its getters. A PropertyHolder gets both lookup paths.
		if ( params != null && params.length > 0 ) {
			for ( Object param : params ) {
				if ( param != null ) {
					this.params.add(param);
					// для Map создаем обертку только для PropertyHolder
					if ( !(param instanceof Map) || param instanceof PropertyHolder )
						wrappers.put(param, new BeanWrapperImpl(param));
				}
			}			
		}
	}
	
	private ObjectsSqlParameterSource(String prefix, Object param, boolean failIfNotFound, ObjectsSqlParameterSource root) {
		this(new Object[] {param}, failIfNotFound);
		this.prefix = prefix;
		this.root = root;
	}

	@Override
	public int getSqlType(String parameterExpression) {
		int type = super.getSqlType(parameterExpression);
		// The value is read only when nothing is registered. For example, an Integer maps to
		// INTEGER, which is then registered so later calls skip the lookup. A null value leaves
		// TYPE_UNKNOWN, and an unresolvable name propagates getValue's IllegalArgumentException.
		if ( type == TYPE_UNKNOWN ) {
			Object value = getValue(parameterExpression);
			if ( value != null ) {
				type = StatementCreatorUtils.javaTypeToSqlParameterType(value.getClass());
				if ( type != TYPE_UNKNOWN ) {
					registerSqlType(parameterExpression, type);
				}
			}
		}
		return type;
	}

	private void addType(String parameterName, Class<?> typeClass) {
		parameterName = prefix != null ? prefix + "." + parameterName : parameterName;
		// A child's "id" is registered on the root as "order.id". The first type registered for a
		// name is kept.
		if ( root.getRegisteredSqlType(parameterName) == TYPE_UNKNOWN ) {
			int type = StatementCreatorUtils.javaTypeToSqlParameterType(typeClass);
			if ( type != TYPE_UNKNOWN ) {
				root.registerSqlType(parameterName, type);
			}
		}
	}
	
	private int getRegisteredSqlType(String parameterName) {
		// Calls the inherited lookup directly, bypassing the overridden getSqlType, which would
		// read the value.
		return super.getSqlType(parameterName);
	}
	
	@Override
	public boolean hasValue(String parameterExpression) {
		try {
			// A parameter that is found but whose value is null still counts as present.
			this.getValue(parameterExpression);
			return true;
		}
		catch (IllegalArgumentException ex) {
			return false;
		}
	}

	public Object getValue(String paramExpression) throws IllegalArgumentException {
		try {
			String firstParamName = paramExpression;
			int index = paramExpression.indexOf('.');
			if ( index > 0 ) {
				firstParamName = paramExpression.substring(0, index);
				// A cached child is reused, so the intermediate object is read only once per
				// source.
				SqlParameterSource source = subparams.get(firstParamName);
				if ( source != null ) {
					if ( failIfNotFound && source instanceof NullSqlParameterSource ) {
						throw new ValueHolderNotFoundException();
					}
					return ((ObjectsSqlParameterSource)source).getValue(paramExpression.substring(index+1));
				}
			}
	
			Object valueHolder = null;
			Object value = null;
			// The first real holder stops the search. A Map or PropertyHolder lacking the name
			// only leaves a NullSqlParameterSource placeholder, which a later object may still
			// replace.
			for ( Object paramObject : params ) {
				BeanWrapper beanWrapper = wrappers.get(paramObject);
				// если есть обертка и она содержит параметр с переданным именем
				if ( beanWrapper != null && beanWrapper.isReadableProperty(firstParamName) ) {
					// сохраняем владельца и его значение параметра
					valueHolder = paramObject;
					value = beanWrapper.getPropertyValue(firstParamName);
					addType(firstParamName, beanWrapper.getPropertyType(firstParamName));
				}
				// в противном случае, проверяем владельца концепта реализовавшего property holder или владельца на тип Map
				else if ( paramObject instanceof PropertyHolder || paramObject instanceof Map ) {
					if ( (paramObject instanceof PropertyHolder && ((PropertyHolder)paramObject).hasProperty(firstParamName)) ||
						 (paramObject instanceof Map && ((Map<?,?>)paramObject).containsKey(firstParamName)) ) {
						valueHolder = paramObject;
						// поиск значения параметра
						if ( paramObject instanceof PropertyHolder )
							value = ((PropertyHolder)paramObject).getPropertyValue(firstParamName);
						else
							value = ((Map<?,?>)valueHolder).get(firstParamName);
						// определения типа, если было найдено значение
						if ( value != null )
							addType(firstParamName, value.getClass());
					}
					else {
						// пустое значение
						valueHolder = new NullSqlParameterSource();
						value = null;
						
					}
				}
				if ( valueHolder != null && !(valueHolder instanceof NullSqlParameterSource) )
					break;
			}
			
			// Finding no candidate at all always fails. A placeholder fails only when
			// failIfNotFound is set; otherwise the name resolves to null.
			if ( valueHolder == null || (failIfNotFound && valueHolder instanceof NullSqlParameterSource) ) {
				throw new ValueHolderNotFoundException();
			}
			// поиск значения вложенных свойств
			if ( index > 0 && ( value != null || failIfNotFound )  ) {
				// With failIfNotFound set, a null intermediate value still descends. The child
				// then holds no objects and fails the rest of the path, and its
				// IllegalArgumentException names only the remaining suffix.
				ObjectsSqlParameterSource source = new ObjectsSqlParameterSource(prefix != null ? prefix + "." + firstParamName : firstParamName, value, failIfNotFound, root);
				subparams.put(firstParamName, source);
				return source.getValue(paramExpression.substring(index+1));
			}
	
			return value;
		}
		catch (ValueHolderNotFoundException ex) {
			throw new IllegalArgumentException("Can not find value for param with name '" + paramExpression + "'!");
		}
	}
	
	
	/**
	 * A checked exception used only inside getValue, which converts it to
	 * IllegalArgumentException.
	 */
	private final class ValueHolderNotFoundException extends Exception {
		private static final long serialVersionUID = 6932685683685491622L;

		public ValueHolderNotFoundException() {
			super();
		}
		
	}

}
