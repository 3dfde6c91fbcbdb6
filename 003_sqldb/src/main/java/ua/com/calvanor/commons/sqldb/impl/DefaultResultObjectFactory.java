package ua.com.calvanor.commons.sqldb.impl;

import java.sql.ResultSet;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;

import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

/**
 * DefaultResultObjectFactory - реализация фабрики по-умолчанию. Учитывает такие ситуации:
 * - класс результирующего объекта:
 * 		- указан объект,
 * 		  в этом случае, для каждой записи возвращается клон указанного объекта,
 * 		- передан класс,
 * 		  в этом случае, для каждой записи создается новый экземпляр с помощью вызова конструвктора по-умолчанию,
 * 		- в противном случае, для каждой записи создается новый экземпляр CaseInsensitiveMap
 */
public class DefaultResultObjectFactory<T> implements ResultObjectFactory<T> {
	protected static final String DEFAULT_RETURN_OBJECT_CLASS_NAME = CaseInsensitiveMap.class.getName();
	
	private String returnClass;
	
	private T returnObject;
	
	public DefaultResultObjectFactory() {
		
	}
	
	public DefaultResultObjectFactory(String returnClass) {
		this.returnClass = returnClass;
	}
	
	public DefaultResultObjectFactory(T returnObject) {
		this.returnObject = returnObject;
	}

	@SuppressWarnings("unchecked")
	public T createResultObject(ResultSet result, int rowNum, Object[] params) {
		try {
			if ( returnObject != null )
				return (T)BeanUtils.cloneBean(returnObject);
			else if ( returnClass != null )
				return (T)Class.forName(returnClass).newInstance();
			else
				return (T)Class.forName(DEFAULT_RETURN_OBJECT_CLASS_NAME).newInstance();
		} 
		catch (Throwable th) {
			throw new SQLDBEngineException("Could not instantiate return object!", th);
		}
	}

	/**
	 * Имя класса результирующего объекта.
	 * 
	 * @return String
	 */
	protected String getReturnClass() {
		return returnClass;
	}

	/**
	 * Установка имени класса результирующего объекта. Если эта информация установлена, для каждой записи создается новый экземпляр указанного класса с помощью
	 * вызова конструвктора по-умолчанию.
	 * 
	 * @param returnClass String
	 */
	public void setReturnClass(String returnClass) {
		this.returnClass = returnClass;
	}

	/**
	 * Результирующий объект.
	 * 
	 * @return Object
	 */
	protected T getReturnObject() {
		return returnObject;
	}

	/**
	 * Установка результирующего объекта. Если эта информация установлена, для каждой записи создается клон указанного объекта.
	 * 
	 * @param returnObject Object
	 */
	public void setReturnObject(T returnObject) {
		this.returnObject = returnObject;
	}
	
}
