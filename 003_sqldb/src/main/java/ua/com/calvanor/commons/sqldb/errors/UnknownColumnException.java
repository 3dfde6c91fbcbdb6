/*
 * Passes a caller-supplied message about an unknown column unchanged to SQLDBEngineException.
 */
package ua.com.calvanor.commons.sqldb.errors;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

/**
 * Исключение, указывающее на неизвестную колонку.
 * 
 */
public class UnknownColumnException extends SQLDBEngineException {
	
	private static final long serialVersionUID = 7467461017596609920L;

	public UnknownColumnException(String message) {
		super(message);
	}

}
