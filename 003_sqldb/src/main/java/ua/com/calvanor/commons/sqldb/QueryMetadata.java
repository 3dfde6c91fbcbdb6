package ua.com.calvanor.commons.sqldb;

import java.util.List;
import java.util.Map;

/**
 * Класс метаданных для запроса, который всегда описывает только одну таблицу.
 * <p>
 * Таблица может наследоваться от другой таблицы.
 * 
 */
public interface QueryMetadata {
	
	/**
	 * Возвращает уникальный идентификатор метаданных.
	 * 
	 * @return
	 */
	String getMetadataId();
	
	/**
	 * Возвращает список наследуемых метаданных.
	 * 
	 * @return
	 */
	List<QueryMetadata> getExtends();
	
	/**
	 * Возвращает имя таблицы.
	 * 
	 * @return имя таблицы без алиаса.
	 */
	String getTableName();
	
	/**
	 * Возвращает алиас таблицы.
	 * 
	 * @return алиас таблицы, или null.
	 */
	String getTableAlias();
	
	/**
	 * Возвращает набор (тип-свойство) полей запроса, или пустую Map.
	 * 
	 * @return
	 */
	Map<String, QueryMetadataField> getFields();

	/**
	 * Возвращает список всех полей метаданных.
	 * 
	 * @return список полей.
	 */
	List<QueryMetadataField> getAllFields();

	/**
	 * Возвращает список полей первичных ключей.
	 * 
	 * @return список первичных ключей, или пустой массив.
	 */
	List<QueryMetadataField> getPrimaryKeyFields();

	/**
	 * Возвращает список названий колонок, которые являются первичными ключами.
	 * 
	 * @return
	 */
	List<String> getPrimaryKeyColumnNames();

	/**
	 * Ищет поле запроса по указанному имени свойства.
	 * 
	 * @param propertyName значение параметра для поиска.
	 * @return найденное значение, или null.
	 */
	QueryMetadataField findFieldByPropertyName(String propertyName);

	/**
	 * Ищет поле запроса по указанному значению колонки запроса.
	 * 
	 * @param columnName значение имени столбца для поиска.
	 * @return найденное значение, или null.
	 */
	QueryMetadataField findFieldByColumnName(String columnName);

	/**
	 * Возвращает имя колонки по "внутреннему" имени свойства-объекта в приложении.
	 * 
	 * @param propertyName
	 * @return
	 */
	String findColumnNameByPropertyName(String propertyName);
	
	/**
	 * Возвращает имя свойства-объекта в приложении по "внутреннему" имени колонки в БД.
	 * 
	 * @param columnName
	 * @return
	 */
	String findPropertyNameByColumnName(String columnName);

}
