/*
 * Maps the selectObjectScript element to a ScriptBasedSelectForObjectQueryExecutor, leaving all
 * parsing to the script-based parent.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import ua.com.calvanor.commons.sqldb.impl.executors.ScriptBasedSelectForObjectQueryExecutor;

public class SelectObjectScriptParser extends AbstractScriptBasedQueryParser {
	public static final String TAG_NAME = "selectObjectScript";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = ScriptBasedSelectForObjectQueryExecutor.class;

	public SelectObjectScriptParser() {
		super(QUERY__DEFAULT_CLASS);
	}

}
