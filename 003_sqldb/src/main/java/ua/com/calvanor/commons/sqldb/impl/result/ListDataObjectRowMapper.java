package ua.com.calvanor.commons.sqldb.impl.result;

import java.util.Collection;

/**
 * The interface for creation of collection of data objects by rows of result set.
 *
 * @param <T> the data object type.
 */
public interface ListDataObjectRowMapper<T> extends DataObjectRowMapper<T> {

	/**
	 * Get the result collection of data objects.
	 *
	 * @return the collection instance.
	 */
	Collection<T> getResultCollection();
}
