package ua.com.calvanor.commons.sqldb;

import java.util.List;

/**
 * Базовый интерфейс для дескрипторов SQL-запросов.
 * 
 */
public interface QueryExecutor {
	
	/**
	 * Возвращает класс метаданных запроса. Для INSERT, UPDATE null.
	 * 
	 * @return
	 */
	QueryMetadata getQueryMetadata();
	
	/**
	 * Возвращает список дескрипторов запросов, которые нужно выполнить до выполнения основного запроса.
	 * 
	 * @return
	 */
	List<QueryExecutorRelation> getDoBeforeExecutorList();
	
	/**
	 * Возвращает список дескрипторов запросов, которые нужно выполнить после выполнения основного запроса.
	 * 
	 * @return
	 */
	List<QueryExecutorRelation> getDoAfterExecutorList();

}
