package ua.com.calvanor.commons.sqldb.errors;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

/**
 * Исключение на уровне объявления дескриптора колонки для JOIN-таблицы (JOIN-колонки).
 * 
 */
public class IllegalJoinColumnDeclarationException extends SQLDBEngineException {
	
	private static final long serialVersionUID = 7410757047072351828L;

	public IllegalJoinColumnDeclarationException(String message) {
		super(message);
	}

}
