package ua.com.calvanor.commons.sqldb;

/**
 * Основной класс исключения на уровне подсистемы управления запросами в БД.
 * 
 */
public class SQLDBEngineException extends RuntimeException {
	
	private static final long serialVersionUID = 8720094764528945054L;

	public SQLDBEngineException() {
		super();
	}

	public SQLDBEngineException(String msg) {
		super(msg);
	}
	
	public SQLDBEngineException(Throwable th) {
		super(th);
	}
	
	public SQLDBEngineException(String msg, Throwable th) {
		super(msg, th);
	}

}
