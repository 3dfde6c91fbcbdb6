package ua.com.calvanor.commons.sqldb;

import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Вспомогательный класс для создания массивов запросов для последующей их передачи к query executor'у.
 * 
 */
@SuppressWarnings("unchecked")
public class QueryExecutorParamsHelper {

	/**
	 * Создает коллекцию с единственным именованным значением (параметром).
	 * 
	 * @param paramName
	 * @param paramValue
	 * @return
	 */
	public static Object[] makeSingleNamedParam(String paramName, Object paramValue) {
		return new Object[] { Collections.singletonMap(paramName, paramValue) };
	}

	/**
	 * Создает коллекцию с единственным значением (параметром).
	 * 
	 * @param object
	 * @return
	 */
	public static Object[] makeSingleParam(Object object) {
		return new Object[] { object };
	}

	/**
	 * Создает коллекцию с именованными параметрами в формате "имя" => "значение" (name, value, name, value, name, value).
	 * 
	 * @param namesAndValues
	 * @return массив с единственной Map параметров, или null если namesAndValues равен null.
	 */
	public static Object[] makeNamedParams(Object... namesAndValues) {
		if (namesAndValues != null) {
			if (namesAndValues.length % 2 == 0) {
				return new Object[] { MapUtils.putAll(new HashMap(), namesAndValues) };
			} else {
				throw new SQLDBEngineException("Can not create parameters array because the given parameters are unpaired!");
			}
		} else {
			return null;
		}
	}

	/**
	 * Создает коллекцию без единого параметра (пустая коллекция).
	 * 
	 * @return
	 */
	public static Object[] makeEmptyParam() {
		return ArrayUtils.EMPTY_OBJECT_ARRAY;
	}

	protected QueryExecutorParamsHelper() {
	}

}
