package ua.com.calvanor.commons.sqldb;

import java.sql.ResultSet;

/**
 * Интерфейс-класс для создания объекта-результата перед его мапингом данными из ResultSet.
 * 
 */
public interface ResultObjectFactory<T> {
	
	/**
	 * Создает объект-результат для дальнейшего его мапинга.
	 * 
	 * @param resultSet
	 * @param rowNum
	 * @param params
	 * @return
	 */
	T createResultObject(ResultSet resultSet, int rowNum, Object[] params);
	
}
