package ua.com.calvanor.commons.sqldb;

/**
 * Интерфейс-дескриптор SQL-запроса на обновление данных (INSERT, UPDATE, DELETE и т.п.) в реляционной БД.
 * <p>
 * Данный тип запроса НЕ МОЖЕТ возвращать данные, а только обновлять их.
 * 
 */
public interface ExecuteQuery extends QueryExecutor {
	
	/**
	 * Выполнить запрос без передачи параметров.
	 */
	void execute() throws SQLDBEngineException;

	/**
	 * Выполнить запрос с передачей массива параметров.
	 * 
	 * @param params
	 */
	void execute(Object[] params) throws SQLDBEngineException;

}
