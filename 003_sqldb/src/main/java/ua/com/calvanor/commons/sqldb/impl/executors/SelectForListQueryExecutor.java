/*
 * Adds mapping of rows into full result objects to the plain list select. The mapper it returns
 * depends on whether the query joins other tables.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import javax.sql.DataSource;

import ua.com.calvanor.commons.sqldb.SelectForListQuery;
import ua.com.calvanor.commons.sqldb.impl.result.JoinObjectListRowMapper;
import ua.com.calvanor.commons.sqldb.impl.result.ListDataObjectRowMapper;
import ua.com.calvanor.commons.sqldb.impl.result.ObjectListRowMapper;

public class SelectForListQueryExecutor<T> extends SimpleSelectForListQueryExecutor<T> implements SelectForListQuery<T> {
	
	public SelectForListQueryExecutor(DataSource dataSource) {
		super(dataSource);
	}

	@Override
	protected ListDataObjectRowMapper<T> getRowMapper() {
		// A join query needs the join-aware mapper; otherwise each row maps to one object through
		// the plain object mapper.
		if (isJoinQuery()) {
			return new JoinObjectListRowMapper<T>(this);
		} else {
			return new ObjectListRowMapper<T>(this);
		}
	}

}
