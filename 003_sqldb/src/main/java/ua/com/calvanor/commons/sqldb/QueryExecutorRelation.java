package ua.com.calvanor.commons.sqldb;

/**
 * Интерфейс-дескриптор запроса который выполняется перед, или после основного запроса некоторого query executor'а.
 * 
 */
public interface QueryExecutorRelation {

	/**
	 * Возвращает название свойства для окружения, не зависимо от того, in-relation ли это, или out-relation.
	 * 
	 * @return
	 */
	String getPropertyName();

	/**
	 * Выполнить запрос-связь с переданными параметрами.
	 * 
	 * @param params
	 * @return
	 */
	Object executeQueryRelation(Object[] params) throws SQLDBEngineException;

	/**
	 * @return true если запрос нужно выполнить even if no target object(s) found.
	 */
	boolean isExecuteIfEmpty();

	/**
	 * Возвращает флаг "нужно ли выполнять запрос".
	 * 
	 * @param params
	 * @return
	 */
	boolean isExecutable(Object[] params);
	
	/**
	 * Возвращает true, если данный запрос является секционным и должен выполняться перед запросом основной таблицы.
	 * 
	 * @return
	 */
	boolean isInRelationType();
	
	/**
	 * Возвращает true, если данный запрос является секционным и должен выполняться после запроса основной таблицы.
	 */
	boolean isOutRelationType();

}
