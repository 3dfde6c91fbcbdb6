package ua.com.calvanor.commons.sqldb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Базовый интерфейс для дескрипторов запросов, возвращающих коллекцию значений.
 * 
 */
public interface SelectForListQuery<T> extends SelectQuery<T> {
	
	/**
	 * Класс коллекции для хранения результатов запроса (по-умолчанию).
	 */
	final static Class<?> DEFAULT_RESULT_COLLECTION_CLASS = ArrayList.class;
	
	/**
	 * Выполнить запрос с заполнением коллекции результатов.
	 * 
	 * @param <C> тип заполняемой коллекции, {@link #getResultCollectionClass()}.
	 * @return коллекция результатов запроса.
	 */
	<C extends Collection<? super T>> C selectForList() throws SQLDBEngineException;
	
	
	/**
	 * Выполнить запрос с заполнением коллекции результатов и возможностью передачи параметров.
	 * 
	 * @param <C> тип заполняемой коллекции, {@link #getResultCollectionClass()}.
	 * @param params
	 * @return коллекция результатов запроса.
	 */
	<C extends Collection<? super T>> C selectForList(Object[] params) throws SQLDBEngineException;
	
	/**
	 * Возвращает список дескрипторов запросов, которые нужно выполнить после заполнения каждой записи результата запроса.
	 * 
	 * @return
	 */
	List<QueryExecutorRelation> getDoAfterRowExecutorList();
	
	/**
	 * Возвращает класс для коллекции результатов запроса. Если класс не задан, то используется
	 * {@link SelectForListQuery#DEFAULT_RESULT_COLLECTION_CLASS}.
	 * 
	 * @return класс коллекции или null.
	 */
	Class<?> getResultCollectionClass();

}
