package ua.com.calvanor.commons.sqldb.errors;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

/**
 * Исключение возникающее, когда для SELECT-запросов не найдены метаданные для мапинга на бин.
 * 
 */
public class QueryMetadataNotDefinedException extends SQLDBEngineException {
	
	private static final long serialVersionUID = 3521227628285302738L;

	public QueryMetadataNotDefinedException() {
		super("Could not map result row! Query metadata for expected bean type not found!");
	}

}
