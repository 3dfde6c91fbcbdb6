package ua.com.calvanor.commons.sqldb.errors;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

/**
 * Исключение возникающее, когда итемы для JOIN запроса не имеют метаданных.
 * 
 */
public class JoinMetadataNotDefinedException extends SQLDBEngineException {
	
	private static final long serialVersionUID = -7620186257958161291L;

	public JoinMetadataNotDefinedException() {
		super("Metadata object is required for join query executor.");
	}

}
