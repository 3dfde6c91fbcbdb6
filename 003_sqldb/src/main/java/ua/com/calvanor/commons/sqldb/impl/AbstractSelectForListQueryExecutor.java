/*
 * Holds the list-specific settings of a select executor on top of the generic select settings:
 * which collection class to return, whether an empty collection is wanted, and which relations run
 * after each row. The collection class is kept as a name and resolved by reflection only when
 * asked for, and the interface default is used when no name was set.
 */
package ua.com.calvanor.commons.sqldb.impl;

import java.util.List;

import javax.sql.DataSource;

import ua.com.calvanor.commons.sqldb.QueryExecutorRelation;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForListQuery;

public abstract class AbstractSelectForListQueryExecutor<T> extends AbstractSelectQueryExecutor<T> implements SelectForListQuery<T> {

    private String resultCollectionClassName;
    /**
     * Off by default.
     */
    private boolean returnEmptyCollection = false;
    /**
     * Null until set; the getter returns this same list, not a copy.
     */
    private List<QueryExecutorRelation> doAfterRowExecutorList;

    public AbstractSelectForListQueryExecutor(DataSource dataSource) {
        super(dataSource);
    }

    /**
     * @return the resultCollectionClass
     */
    @Override
    public Class<?> getResultCollectionClass() {
        // The name is resolved again on every call. A misspelled name fails only here, and it is
        // wrapped in the unchecked SQLDBEngineException rather than surfacing as the checked
        // ClassNotFoundException.
        if (resultCollectionClassName != null) {
            try {
                return Class.forName(resultCollectionClassName);
            } catch (ClassNotFoundException ex) {
                throw new SQLDBEngineException("Unknown result collection class name", ex);
            }
        }
        return SelectForListQuery.DEFAULT_RESULT_COLLECTION_CLASS;
    }

    /**
     * @return the resultCollectionClassName
     */
    public String getResultCollectionClassName() {
        return resultCollectionClassName;
    }

    /**
     * @param resultCollectionClassName the resultCollectionClassName to set
     */
    public void setResultCollectionClassName(String resultCollectionClassName) {
        this.resultCollectionClassName = resultCollectionClassName;
    }

    public boolean isReturnEmptyCollection() {
        return returnEmptyCollection;
    }

    public void setReturnEmptyCollection(boolean returnEmptyCollection) {
        this.returnEmptyCollection = returnEmptyCollection;
    }

    @Override
    public List<QueryExecutorRelation> getDoAfterRowExecutorList() {
        return doAfterRowExecutorList;
    }

    public void setDoAfterRowExecutorList(List<QueryExecutorRelation> doAfterRowExecutorList) {
        this.doAfterRowExecutorList = doAfterRowExecutorList;
    }

}
