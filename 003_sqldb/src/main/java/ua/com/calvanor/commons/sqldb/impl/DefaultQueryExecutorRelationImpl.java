/*
 * Runs one related query executor for a relation and returns what it yields. List selects go
 * through selectForList and object selects through selectForObject, while ExecuteQuery executors
 * run only for their effect and give null. With no executor set, nothing runs and null is
 * returned.
 */
package ua.com.calvanor.commons.sqldb.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.sqldb.ExecuteQuery;
import ua.com.calvanor.commons.sqldb.QueryExecutor;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForListQuery;
import ua.com.calvanor.commons.sqldb.SelectForObjectQuery;

public class DefaultQueryExecutorRelationImpl extends AbstractQueryExecutorRelation {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultQueryExecutorRelationImpl.class);
    private QueryExecutor queryExecutor;

    /**
     * {@inheritDoc }
     */
    @Override
    public Object executeQueryRelation(Object[] params) throws SQLDBEngineException {

        LOGGER.debug("Execute relation: {}", this);

        if (queryExecutor != null) {
            // ExecuteQuery is checked first, so an executor that is also a select is executed
            // rather than selected. For the same reason, the list form wins over the object form
            // when an executor is both.
            if (!(queryExecutor instanceof ExecuteQuery)) {
                if (queryExecutor instanceof SelectForListQuery) {
                    return ((SelectForListQuery) queryExecutor).selectForList(params);
                } else if (queryExecutor instanceof SelectForObjectQuery) {
                    return ((SelectForObjectQuery) queryExecutor).selectForObject(params);
                } else {
                    // Any other executor type is an error that names the relation's property.
                    throw new SQLDBEngineException("Unknown query type [" + queryExecutor + "] for property '" + getPropertyName() + "'!");
                }
            } else {
                ((ExecuteQuery) queryExecutor).execute(params);
            }
        }
        return null;
    }

    /**
     * Get the value of queryExecutor
     *
     * @return the value of queryExecutor
     */
    public <T extends QueryExecutor> T getQueryExecutor() {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller's assignment rather than here.
        return (T) queryExecutor;
    }

    /**
     * Set the value of queryExecutor
     *
     * @param queryExecutor new value of property queryExecutor
     */
    public <T extends QueryExecutor> void setQueryExecutor(T queryExecutor) {
        this.queryExecutor = queryExecutor;
    }

    @Override
    public String toString() {
        // Also used by the debug log in executeQueryRelation.
        return super.toString() + " [" + getQueryExecutor() + "]";
    }
}
