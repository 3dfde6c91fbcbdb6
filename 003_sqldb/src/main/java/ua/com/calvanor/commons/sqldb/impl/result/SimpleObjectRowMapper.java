/*
 * Turns each result row into the value of its single column, cast unchecked to T; result sets with
 * any other column count raise SQLDBEngineException.
 */
package ua.com.calvanor.commons.sqldb.impl.result;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

public class SimpleObjectRowMapper<T> extends AbstractDataObjectRowMapper<T> {

	@SuppressWarnings("unchecked")
	@Override
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();

		if (rsmd.getColumnCount() == 1) {
			// JDBC column indexes start at 1, so index 1 is the only column.
			return (T)rs.getObject(1);
		}

		throw new SQLDBEngineException("Can't map result row! This row mapper can be used only for one-column result sets!");
	}

}
