/*
 * Maps the executeScript tag to the script-based query parsing, with
 * ScriptBasedExecuteQueryExecutor as the default bean class.
 */
package ua.com.calvanor.commons.sqldb.impl.spring;

import ua.com.calvanor.commons.sqldb.impl.executors.ScriptBasedExecuteQueryExecutor;

public class ExecuteScriptParser extends AbstractScriptBasedQueryParser {

	public static final String TAG_NAME = "executeScript";
	
	private static final Class<?> QUERY__DEFAULT_CLASS = ScriptBasedExecuteQueryExecutor.class;
	
	public ExecuteScriptParser() {
		super(QUERY__DEFAULT_CLASS);
	}

}
