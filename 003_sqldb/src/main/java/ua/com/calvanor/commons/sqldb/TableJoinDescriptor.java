package ua.com.calvanor.commons.sqldb;

import java.util.List;

/**
 * Интерфейс-дескриптор подзапроса JOIN для join-запросов на обычные таблицы БД.
 * 
 */
public interface TableJoinDescriptor extends JoinDescriptor {
	
	/**
	 * Возвращает имя таблицы, которая присоединяется запросом JOIN.
	 * 
	 * @return
	 */
	String getJoinTableName();
	
	/**
	 * Возвращает алиас объединяемой таблицы.
	 * 
	 * @return
	 */
	String getJoinTableAlias();

	/**
	 * Возвращает массив столбцов таблицы, которые реферируют к таблице объединяемой запросом JOIN.
	 * 
	 * @return список дескрипторов колонок, или null.
	 */
	List<JoinColumnDescriptor> getReferenceColumns();
	
}
