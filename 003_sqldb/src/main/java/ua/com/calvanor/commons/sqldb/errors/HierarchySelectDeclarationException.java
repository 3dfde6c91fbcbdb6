package ua.com.calvanor.commons.sqldb.errors;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

/**
 * Исключение на уровне объявления запросов по правилу HierarchySelect.
 * 
 */
public class HierarchySelectDeclarationException extends SQLDBEngineException {
	
	private static final long serialVersionUID = 5799785190960540376L;

	public HierarchySelectDeclarationException(String errorMessage) {
		super(errorMessage);
	}

}
