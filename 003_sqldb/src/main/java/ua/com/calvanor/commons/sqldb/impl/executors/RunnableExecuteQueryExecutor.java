/*
 * Adapts a plain Runnable to the execute contract, so arbitrary Java code can sit in a chain of
 * query executors. execute logs the runnable and the params, then calls run on the caller's
 * thread; the params are never passed to it. With no runnable set, execute only logs. The relation
 * and metadata getters return null, so no before or after steps are attached.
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

public class RunnableExecuteQueryExecutor implements ExecuteQuery {

    private static final Logger LOGGER = LoggerFactory.getLogger(RunnableExecuteQueryExecutor.class);

    /**
     * Optional; left null until setRunnable is called.
     */
    private Runnable runnable;

    public RunnableExecuteQueryExecutor() {
    }

    @Override
    public void execute() throws SQLDBEngineException {
        execute(QueryExecutorParamsHelper.makeEmptyParam());
    }

    @Override
    public void execute(Object[] params) throws SQLDBEngineException {
        LOGGER.debug("Execute Runnable query executor: [{}] using params [{}]", this.runnable, params);

        if (this.runnable != null) {
            // Unchecked exceptions thrown by run propagate out of execute as they are.
            this.runnable.run();
        }
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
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
