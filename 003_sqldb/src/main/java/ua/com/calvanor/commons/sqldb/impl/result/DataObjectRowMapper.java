package ua.com.calvanor.commons.sqldb.impl.result;

import org.springframework.jdbc.core.RowMapper;

/**
 * The interface for creation of result data object.
 * Adds possibility to define parameters for execution of select query.
 *
 * @param <T> the data object type.
 */
public interface DataObjectRowMapper<T> extends RowMapper<T> {

	/**
	 * Reset result mapper into initial state before using it for next execution of select query.
	 *
	 * @param params the array of parameters that should be set before execution.
	 */
	void reset(Object[] params);
}
