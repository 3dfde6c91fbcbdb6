/*
 * A select-for-list executor whose only change to its parent is choosing the row mapper on each
 * call. Joined queries get a JoinObjectListRowMapper and all others an ObjectListRowMapper, each
 * built around this executor so it can read the executor's settings.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import javax.sql.DataSource;

import ua.com.calvanor.commons.sqldb.SelectForListQuery;
import ua.com.calvanor.commons.sqldb.impl.result.JoinObjectListRowMapper;
import ua.com.calvanor.commons.sqldb.impl.result.ListDataObjectRowMapper;
import ua.com.calvanor.commons.sqldb.impl.result.ObjectListRowMapper;

public class DynamicQueryTemplateSelectForListQueryExecutor<T> extends DynamicQueryTemplateSimpleSelectForListQueryExecutor<T>
	implements SelectForListQuery<T> {

    public DynamicQueryTemplateSelectForListQueryExecutor(DataSource ds) {
	super(ds);
    }

    @Override
    protected ListDataObjectRowMapper<T> getRowMapper() {
        if (isJoinQuery()) {
            return new JoinObjectListRowMapper<T>(this);
        } else {
            return new ObjectListRowMapper<T>(this);
        }
    }
}
