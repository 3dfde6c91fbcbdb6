/*
 * Runs a non-select statement in three steps: the before-relations, then an update through the
 * template with the given params wrapped in an ObjectsSqlParameterSource, then the
 * after-relations. The delete and insert subclasses change only the template and the
 * missing-parameter flag.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.sqldb.ExecuteQuery;
import ua.com.calvanor.commons.sqldb.QueryExecutorParamsHelper;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.impl.AbstractQueryExecutor;
import ua.com.calvanor.commons.sqldb.impl.ObjectsSqlParameterSource;
import ua.com.calvanor.commons.sqldb.utils.QueryExecutorRelationUtils;

public class ExecuteQueryExecutor extends AbstractQueryExecutor implements ExecuteQuery {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecuteQueryExecutor.class);

    public ExecuteQueryExecutor(DataSource dataSource) {
	super(dataSource);
        this.setFailOnParamNotFound(true);
    }

    @Override
    public void execute() throws SQLDBEngineException {
        // The no-arg form runs with the empty params array from the helper.
        execute(QueryExecutorParamsHelper.makeEmptyParam());
    }

    @Override
    public void execute(Object[] params) throws SQLDBEngineException {
        QueryExecutorRelationUtils.executeBeforeRelations(getDoBeforeExecutorList(), params);
        if (LOGGER.isDebugEnabled()) {
            // The query string is built here only for the log, so when debug is on it is computed
            // a second time for the update.
            LOGGER.debug("Execute query {} with parameters {}", getQueryString(params), params);
        }
        // The failOnParamNotFound flag is handed to the parameter source so that it decides how
        // unknown parameter names are treated. If the update throws, the after-relations never
        // run.
        template.update(getQueryString(params), new ObjectsSqlParameterSource(params, this.isFailOnParamNotFound()));
        QueryExecutorRelationUtils.executeAfterRelations(getDoAfterExecutorList(), params);
    }
}
