/*
 * Treats a script's return value as the single result of a select. Both selectForObject overloads
 * pass the argument array to eval under the name "params", the no-argument form using the helper's
 * empty array. The remaining SelectForObjectQuery settings are fixed constants or null: unknown
 * columns are used rather than ignored, aliases are prepended, and there are no excluded columns,
 * metadata, relations, result factory or joins.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.sqldb.JoinDescriptor;
import ua.com.calvanor.commons.sqldb.QueryExecutorParamsHelper;
import ua.com.calvanor.commons.sqldb.QueryExecutorRelation;
import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForObjectQuery;
import ua.com.calvanor.commons.sqldb.impl.AbstractScriptExecutionObject;

public class ScriptBasedSelectForObjectQueryExecutor<T> extends AbstractScriptExecutionObject
		implements SelectForObjectQuery<T> {
	private static final Logger LOGGER = LoggerFactory.getLogger(ScriptBasedSelectForObjectQueryExecutor.class);

	@Override
	public T selectForObject() throws SQLDBEngineException {
		return selectForObject(QueryExecutorParamsHelper.makeEmptyParam());
	}

	@SuppressWarnings("unchecked")
	@Override
	public T selectForObject(Object[] params) throws SQLDBEngineException {
		LOGGER.debug("Execute ScriptBasedSelect query executor: [{}] using params [{}]", getScript(), params);
		// The cast to T is unchecked and erased, so a script returning an object of another type
		// is not caught here; the ClassCastException appears where the caller assigns the result.
		return (T) eval("params", params);	
	}

	@Override
	public QueryMetadata getQueryMetadata() {
		return null;
	}

	@Override
	public boolean isIgnoreUnknownColumns() {
		return false;
	}

	@Override
	public boolean isUseUnknownColumns() {
		return true;
	}

	@Override
	public Set<String> getExcludeColumns() {
		return null;
	}

	@Override
	public boolean isPrependAliasInColumnName() {
		return true;
	}

	@Override
	public List<QueryExecutorRelation> getDoBeforeExecutorList() {
		return null;
	}

	@Override
	public List<QueryExecutorRelation> getDoAfterExecutorList() {
		return null;
	}

	/**
	 * With no result object factory, the returned object is exactly what the script produced.
	 */
	@Override
	public ResultObjectFactory<?> getResultObjectFactory() {
		return null;
	}

	@Override
	public List<JoinDescriptor> getJoinDescriptors() {
		return null;
	}

}
