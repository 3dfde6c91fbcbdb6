/*
 * Signals a null query template with a fixed message pointing to the 'queryTemplate' parameter of
 * the query executor descriptor.
 */
package ua.com.calvanor.commons.sqldb.errors;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

/**
 * Исключение возникающее, когда шаблон запроса не задан.
 * 
 */
public class QueryTemplateNotFoundException extends SQLDBEngineException {
	
	private static final long serialVersionUID = 1368532704105613150L;

	public QueryTemplateNotFoundException() {
		super("Query template not found (null)! Are you shure that you set parameter 'queryTemplate' in query executor descriptor?");
	}

}
