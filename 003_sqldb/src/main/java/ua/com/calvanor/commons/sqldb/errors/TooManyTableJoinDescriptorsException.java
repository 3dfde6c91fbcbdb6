/*
 * Signals that a select query executor was given more than one table join descriptor; its fixed
 * message states that only one is allowed.
 */
package ua.com.calvanor.commons.sqldb.errors;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

/**
 * Исключение возникает при использовании больше одного TableJoinDescriptor'ов в запросе.
 * 
 */
public class TooManyTableJoinDescriptorsException extends SQLDBEngineException {
	
	private static final long serialVersionUID = -5532037727323578498L;

	public TooManyTableJoinDescriptorsException() {
		super("Illegal count of table join descriptors! Select query executor can have only one table join descriptor!");
	}

}
