/*
 * Runs a script and discards its result. Both execute overloads end in eval, which is given the
 * caller's argument array under the name "params". The no-argument form substitutes the helper's
 * empty parameter array, so a script always receives an array. No metadata and no before or after
 * relations are declared: each accessor returns null.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.sqldb.ExecuteQuery;
import ua.com.calvanor.commons.sqldb.QueryExecutorParamsHelper;
import ua.com.calvanor.commons.sqldb.QueryExecutorRelation;
import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.impl.AbstractScriptExecutionObject;

public class ScriptBasedExecuteQueryExecutor extends AbstractScriptExecutionObject implements ExecuteQuery {
	private static final Logger LOGGER = LoggerFactory.getLogger(ScriptBasedExecuteQueryExecutor.class);
	
	@Override
	public void execute() throws SQLDBEngineException {
		execute(QueryExecutorParamsHelper.makeEmptyParam());
	}

	@Override
	public void execute(Object[] params) throws SQLDBEngineException {
		LOGGER.debug("Execute ScriptBased query executor: [{}] using params [{}]", getScript(), params);
		// Whatever value eval yields is ignored here, so only the script's side effects matter.
		eval("params", params);
	}

	@Override
	public QueryMetadata getQueryMetadata() {
		return null;
	}
	
	@Override
	public List<QueryExecutorRelation> getDoBeforeExecutorList() {
		return null;
	}

	@Override
	public List<QueryExecutorRelation> getDoAfterExecutorList() {
		return null;
	}

}
