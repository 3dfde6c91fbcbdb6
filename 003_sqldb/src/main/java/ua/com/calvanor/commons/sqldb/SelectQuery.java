package ua.com.calvanor.commons.sqldb;

import java.util.List;
import java.util.Set;

/**
 * Базовый интерфейс для дескрипторов запросов на выборку данных.
 * 
 */
public interface SelectQuery<T> extends QueryExecutor {
	
	/**
	 * Возвращает флаг игнорирования неизвестных колонок.
	 * 
	 * @return
	 */
	boolean isIgnoreUnknownColumns();

	/**
	 * Возвращает флаг использования/обработки неизвестных колонок.
	 * 
	 * @return
	 */
	boolean isUseUnknownColumns();

	/**
	 * Возвращает набор исключенных из результата запроса колонок. Возвращает null если такие не задавались.
	 * 
	 * @return
	 */
	Set<String> getExcludeColumns();
	
	/**
	 * Возвращает флаг, указывающий на необходимость добавления алиаса таблицы в имя колонки результата. Этот алиас был
	 * бы добавлен только в случае, если в запросе к БД указан алиас таблицы и там он используется. Очевидно,
	 * что в запросе типа SELECT используется, а в UPDATE - нет, что делает возможность применить обобщение иногда
	 * невыполнимой.
	 * 
	 * @return
	 */
	boolean isPrependAliasInColumnName();
	
	/**
	 * Возвращает фабрику для создания результирующих объектов, или null если такой не используется.
	 * 
	 * @return
	 */
	ResultObjectFactory<?> getResultObjectFactory();
	
	/**
	 * Возвращает список join-дескрипторов для запроса.
	 * 
	 * @return список/массив, или пустой лист.
	 */
	List<JoinDescriptor> getJoinDescriptors();

}
