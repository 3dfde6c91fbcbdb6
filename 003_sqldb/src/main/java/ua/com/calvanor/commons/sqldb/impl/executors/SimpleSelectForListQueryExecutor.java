/*
 * Provides the query path shared by every list select. Parameters go first to the before
 * relations, then into the SQL through a parameter source that honours the
 * fail-on-missing-parameter flag. Rows are gathered by a row mapper chosen in getRowMapper, which
 * subclasses override. The result then goes to the after relations, and a null or empty outcome
 * becomes either a new empty collection or null.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import java.util.Collection;

import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.sqldb.QueryExecutorParamsHelper;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForListQuery;
import ua.com.calvanor.commons.sqldb.impl.AbstractSelectForListQueryExecutor;
import ua.com.calvanor.commons.sqldb.impl.ObjectsSqlParameterSource;
import ua.com.calvanor.commons.sqldb.impl.result.ListDataObjectRowMapper;
import ua.com.calvanor.commons.sqldb.impl.result.SimpleListRowMapper;
import ua.com.calvanor.commons.sqldb.utils.QueryExecutorRelationUtils;

/**
 * <p><strong>Simple</strong> implementation of select query executor that can return collection of type 'T' (declared by type in {@link SelectForListQuery} ).</p>
 * <p>Runs the before relations, executes the query and passes the result to the after relations.</p>
*/
public class SimpleSelectForListQueryExecutor<T> extends AbstractSelectForListQueryExecutor<T> implements SelectForListQuery<T> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SimpleSelectForListQueryExecutor.class);
	
	public SimpleSelectForListQueryExecutor(DataSource dataSource) {
		super(dataSource);
	}
	
	@Override
	public Collection<? super T> selectForList() throws SQLDBEngineException {
		return selectForList(QueryExecutorParamsHelper.makeEmptyParam());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<? super T> selectForList(Object[] params) throws SQLDBEngineException {

		// The before relations receive the caller's own array, ahead of any query work.
		QueryExecutorRelationUtils.executeBeforeRelations(getDoBeforeExecutorList(), params);
		
		ListDataObjectRowMapper<T> listRowMapper = getRowMapper();
		// The mapper is primed with this call's parameters before any row arrives. It is reset
		// with null after its collection is taken, so no parameters stay attached to it.
		listRowMapper.reset(params);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Execute select list query executor: [{}] using params [{}]", getQueryString(params), params);
		}
		// When debug logging is on, getQueryString is computed twice: once for the log and once
		// here.
		template.query(getQueryString(params), new ObjectsSqlParameterSource(params, isFailOnParamNotFound()), listRowMapper);

		Collection<T> result = listRowMapper.getResultCollection();
		listRowMapper.reset(null);
		
        // The result is prepended to the parameters. For example, params [5, "x"] become [result,
        // 5, "x"], so the after relations see the result in slot 0.
        Object[] postExecutionParams = ArrayUtils.addAll(new Object[]{result}, params);
		QueryExecutorRelationUtils.executeAfterRelations(getDoAfterExecutorList(), postExecutionParams);
		
        // Slot 0 is read back after the relations run, so any value they left there is what gets
        // returned.
        Collection<T> resultList = (Collection<T>) postExecutionParams[0];

		if (resultList == null || resultList.isEmpty()) {
			// An empty or null result becomes a fresh instance of the configured result collection
			// class only when isReturnEmptyCollection is true; any instantiation error is wrapped.
			if (isReturnEmptyCollection()) {
				try {
					return (Collection<T>) getResultCollectionClass().newInstance(); 
				} catch (Throwable th) {
					throw new SQLDBEngineException("Exception on instantiation of result collection", th);
				}
			} else {
				return null;
			}
		}
				
		return resultList;
	}

	/**
	 * The base mapper; subclasses override this to build full objects, joins or hierarchies.
	 */
	protected ListDataObjectRowMapper<T> getRowMapper() {
		return new SimpleListRowMapper<T>(this);
	}

}
