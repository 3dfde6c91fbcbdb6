/*
 * Runs a query expected to yield one value. Before-relations get the call's params, a new row
 * mapper is reset with them, and the query runs through the template. After-relations then get an
 * array of the result followed by the params. The value returned is read back from that array's
 * first slot, so an after-relation can replace it. When no row matches, the result is null.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;

import ua.com.calvanor.commons.sqldb.QueryExecutorParamsHelper;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForObjectQuery;
import ua.com.calvanor.commons.sqldb.impl.AbstractSelectQueryExecutor;
import ua.com.calvanor.commons.sqldb.impl.ObjectsSqlParameterSource;
import ua.com.calvanor.commons.sqldb.impl.result.DataObjectRowMapper;
import ua.com.calvanor.commons.sqldb.impl.result.SimpleObjectRowMapper;
import ua.com.calvanor.commons.sqldb.utils.QueryExecutorRelationUtils;

/**
 * <p><strong>Simple</strong> implementation of select query executor that can return non collection value of type 'T' (declared by type in {@link SelectForObjectQuery} ).</p>
 * <p>Runs the before relations, executes the query and passes the result to the after relations.</p>
*/
public class SimpleSelectForObjectQueryExecutor<T> extends AbstractSelectQueryExecutor<T> implements SelectForObjectQuery<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(SimpleSelectForObjectQueryExecutor.class);
	
	public SimpleSelectForObjectQueryExecutor(DataSource dataSource) {
		super(dataSource);
	}

	@Override
	public T selectForObject() throws SQLDBEngineException {
		// The no-argument form passes the helper's empty param array, so both forms run the same
		// steps.
		return selectForObject(QueryExecutorParamsHelper.makeEmptyParam());
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public T selectForObject(Object[] params) throws SQLDBEngineException {
		
		QueryExecutorRelationUtils.executeBeforeRelations(getDoBeforeExecutorList(), params);
		
		T result = null;
		
		DataObjectRowMapper<T> queryRowMapper = getRowMapper();
		// The mapper is reset with the params before the query and with null afterwards, so it
		// only sees this call's params while mapping.
		queryRowMapper.reset(params);
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Execute select query executor: [{}] using params [{}]", getQueryString(params), params);
		}

		if (!isHasTableJoin()) {
			try {
				// queryForObject throws EmptyResultDataAccessException when no row matches;
				// catching it leaves result null instead of failing.
				result = template.queryForObject(getQueryString(params), new ObjectsSqlParameterSource(params, isFailOnParamNotFound()), queryRowMapper);
			} catch (EmptyResultDataAccessException ex) {
				//nothing to do - empty value
			}
		} else {
			// With a table join several rows may come back, so the whole list is fetched and only
			// its first element kept.
			List<?> resultList = template.query(getQueryString(params), new ObjectsSqlParameterSource(params, isFailOnParamNotFound()), queryRowMapper);
			if (resultList != null && !resultList.isEmpty()) {
				result = (T) resultList.get(0);
			}
		}
		
		queryRowMapper.reset(null);
		
        // Example: result r with params [a, b] gives [r, a, b]; null params give just [r].
        Object[] postExecutionParams = ArrayUtils.addAll(new Object[]{result}, params);
		QueryExecutorRelationUtils.executeAfterRelations(getDoAfterExecutorList(), postExecutionParams);
		
        // Slot 0 is returned rather than result, so a value set by an after-relation takes effect.
        return (T) postExecutionParams[0];
	}

	/**
	 * Subclasses may override this to supply another mapper; here each query gets a new instance.
	 */
	protected DataObjectRowMapper<T> getRowMapper() {
		return new SimpleObjectRowMapper<T>();
	}

}
