/*
 * A do-nothing executor that satisfies the execute, single-select and list-select contracts at
 * once, for places where an executor is required but no database work should happen. Both execute
 * forms ignore their params. Every select returns null rather than an empty list, so callers must
 * handle null. The relation, metadata, factory, join and column getters also return null, while
 * the flags report fixed values.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import java.util.List;
import java.util.Set;

import ua.com.calvanor.commons.sqldb.ExecuteQuery;
import ua.com.calvanor.commons.sqldb.JoinDescriptor;
import ua.com.calvanor.commons.sqldb.QueryExecutorRelation;
import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForListQuery;
import ua.com.calvanor.commons.sqldb.SelectForObjectQuery;

/**
 * Declared final, so its no-op behaviour can't be changed by a subclass.
 */
public final class NullQueryExecutor<T> implements ExecuteQuery, SelectForObjectQuery<T>, SelectForListQuery<T> {

    @Override
    public void execute() throws SQLDBEngineException {
    }

    @Override
    public void execute(Object[] params) throws SQLDBEngineException {
    }

    @Override
    public T selectForObject() throws SQLDBEngineException {
	return null;
    }

    @Override
    public T selectForObject(Object[] params) throws SQLDBEngineException {
	return null;
    }

    @Override
    public List<T> selectForList() throws SQLDBEngineException {
	// Null, not an empty list, comes back from both list forms.
	return null;
    }

    @Override
    public List<T> selectForList(Object[] params) throws SQLDBEngineException {
	return null;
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
    public List<QueryExecutorRelation> getDoAfterRowExecutorList() {
	// Row-level after-relations are null too, so no per-row steps are ever attached.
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

    @Override
    public Class<?> getResultCollectionClass() {
	// Unlike the other getters, this one returns a non-null value: List.class.
	return List.class;
    }

}
