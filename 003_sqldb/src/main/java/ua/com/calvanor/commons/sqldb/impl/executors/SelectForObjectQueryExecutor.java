/*
 * Picks the row mapper that builds a single result object. The mapper depends on whether the query
 * joins other tables.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import javax.sql.DataSource;

import ua.com.calvanor.commons.sqldb.impl.result.DataObjectRowMapper;
import ua.com.calvanor.commons.sqldb.impl.result.JoinObjectRowMapper;
import ua.com.calvanor.commons.sqldb.impl.result.ObjectRowMapper;

public class SelectForObjectQueryExecutor<T> extends SimpleSelectForObjectQueryExecutor<T> {

	public SelectForObjectQueryExecutor(DataSource dataSource) {
		super(dataSource);
	}

	@Override
	protected DataObjectRowMapper<T> getRowMapper() {
		// A join query gets the join-aware mapper; a plain query gets the simple object mapper.
		if (isJoinQuery()) {
			return new JoinObjectRowMapper<T>(this);
		} else {
			return new ObjectRowMapper<T>(this);
		}
	}

}
