package ua.com.calvanor.commons.sqldb;

import java.sql.ResultSet;
import java.util.List;
import java.util.Set;

/**
 * Интерфейс-дескриптор подзапроса JOIN.
 * 
 */
public interface JoinDescriptor {

	String JOIN_TYPE__LEFT = "LEFT";
	String JOIN_TYPE__RIGHT = "RIGHT";
	String JOIN_TYPE__INNER = "INNER";
	
	String DEFAULT_JOIN_TYPE = JOIN_TYPE__LEFT;
	
	/**
	 * Возвращает тип объединения (INNER, LEFT, RIGHT и другие).
	 * 
	 * @return
	 */
	String getJoinType();
	
	/**
	 * Возвращает метаданные таблицы, которая присоединяется запросом JOIN.
	 * 
	 * @return
	 */
	QueryMetadata getJoinMetadata();
	
	/**
	 * Возвращает алиас объединяемой таблицы.
	 * 
	 * @return
	 */
	String getJoinAlias();

	/**
	 * Возвращает коллекцию дескрипторов линков, которые понадобятся для построения условия JOIN'а.
	 * 
	 * @return
	 */
	List<JoinColumnDescriptor> getJoinColumns();
	
	/**
	 * Возвращает список названий полей, для которых не нужно выполнять маппинг полей из joined результата запроса.
	 * 
	 * @return список названий полей, или null если нужно замапить все колонки.
	 */
	Set<String> getExcludeColumns();

	/**
	 * Возвращает флаг "использовать ли результат данного запроса". Этот метод служит для возможности создавать
	 * условия мапинга данных (и даже таблиц) в зависимости от результатов выполнения самого запроса.
	 * 
	 * @param resultSet
	 * @param rowNum
	 * @param params
	 * @return
	 */
	boolean isJoinResultUsed(ResultSet resultSet, int rowNum, Object[] params);

	/**
	 * Возвращает имя свойства объекта в который следует поместить результат.
	 * 
	 * @return
	 */
	String getResultPropertyName();
	
	/**
	 * Возвращает фабрику для создания результирующих объектов, или null если такой не используется.
	 * 
	 * @return
	 */
	ResultObjectFactory<?> getResultObjectFactory();
	
	/**
	 * Возвращает флаг вспомогательный флаг, который указывает на то, что результатом выполнения объекта является null,
	 * поэтому следует создавать пустые объекты для дальнейшего маппинга остальных полей каждой строки.
	 * 
	 * @return
	 */
	boolean isEmptyResultObjectUsed();
	
	/**
	 * Возвращает произвольно формулу для добавления условий в on() секцию JOIN'a.
	 * 
	 * @return значение условия, или null, если такое не используется.
	 */
	String getJoinCondition();
	
	/**
	 * Возвращает флаг, указывающий на необходимость добавления алиаса таблицы в имя колонки результата. Этот алиас был
	 * бы добавлен только в случае, если в запросе к БД указан алиас таблицы и там он используется. Очевидно,
	 * что в запросе типа SELECT используется, а в UPDATE - нет, что делает возможность применить обобщение иногда
	 * невыполнимой.
	 * 
	 * @return
	 */
	boolean isPrependAliasInColumnName();

}
