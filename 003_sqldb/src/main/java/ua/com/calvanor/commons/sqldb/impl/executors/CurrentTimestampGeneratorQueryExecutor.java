/*
 * Serves the current time through the single-object select contract without touching a database.
 * Both selectForObject variants return a new Date taken at the moment of the call. The metadata,
 * column, relation, factory and join getters return null, so callers get no query metadata and no
 * before or after steps to run.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import java.util.Date;
import java.util.List;
import java.util.Set;

import ua.com.calvanor.commons.sqldb.JoinDescriptor;
import ua.com.calvanor.commons.sqldb.QueryExecutorRelation;
import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForObjectQuery;

public class CurrentTimestampGeneratorQueryExecutor implements SelectForObjectQuery<Date> {

    @Override
    public Date selectForObject() throws SQLDBEngineException {
	// The no-arg form passes null params, and the other form ignores its params entirely.
	return selectForObject(null);
    }

    @Override
    public Date selectForObject(Object[] params) throws SQLDBEngineException {
	return new Date();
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

    @Override
    public ResultObjectFactory<?> getResultObjectFactory() {
	return null;
    }

    @Override
    public List<JoinDescriptor> getJoinDescriptors() {
	return null;
    }

}
