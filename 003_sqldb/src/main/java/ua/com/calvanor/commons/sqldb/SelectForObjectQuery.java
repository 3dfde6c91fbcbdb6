package ua.com.calvanor.commons.sqldb;

/**
 * Базовый интерфейс для дескрипторов запросов, возвращающих строго единственный объект.
 * 
 */
public interface SelectForObjectQuery<T> extends SelectQuery<T> {
	
	/**
	 * Выполнить запрос с возвращением единственного значения.
	 * 
	 * @return единственный результат запроса.
	 */
	T selectForObject() throws SQLDBEngineException;

	/**
	 * Выполнить запрос с возвращением единственного значения и возможностью передачи параметров.
	 * 
	 * @param params
	 * @return единственный результат запроса.
	 */
	T selectForObject(Object[] params) throws SQLDBEngineException;

}
