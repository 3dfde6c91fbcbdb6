/*
 * Carries a caller-supplied message about a faulty join descriptor declaration, typed as an
 * SQLDBEngineException.
 */
package ua.com.calvanor.commons.sqldb.errors;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

/**
 * Исключение на уровне объявления дескриптора join'a.
 * 
 */
public class IllegalJoinDeclarationException extends SQLDBEngineException {
	
	private static final long serialVersionUID = 6914965868151135189L;

	public IllegalJoinDeclarationException(String message) {
		super(message);
	}

}
