/*
 * Answers a select-for-object request with a newly generated random UUID string, without touching
 * a database. Parameters are ignored. Every other query setting is a fixed constant or null:
 * unknown columns are used, aliases are prepended, and there is no metadata, no relations, no
 * result factory and no joins.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import ua.com.calvanor.commons.sqldb.JoinDescriptor;
import ua.com.calvanor.commons.sqldb.QueryExecutorRelation;
import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForObjectQuery;

public class UUIDGeneratorQueryExecutor implements SelectForObjectQuery<String> {

	@Override
	public String selectForObject() throws SQLDBEngineException {
		// Passing null is harmless because the parameters are never read.
		return selectForObject(null);
	}

	@Override
	public String selectForObject(Object[] params) throws SQLDBEngineException {
		// Each call yields a different value in the standard 36-character hyphenated form, for
		// example 8-4-4-4-12 hex digits.
		return UUID.randomUUID().toString();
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

	/**
	 * With no before or after relations, generating a UUID triggers no other executors.
	 */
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
