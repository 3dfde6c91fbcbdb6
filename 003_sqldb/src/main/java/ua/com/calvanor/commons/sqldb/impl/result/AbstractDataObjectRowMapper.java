package ua.com.calvanor.commons.sqldb.impl.result;

/**
 * The abstract data object row mapper.
 * Adds possibility to define parameters for execution of select query.
 */
public abstract class AbstractDataObjectRowMapper<T> implements DataObjectRowMapper<T> {

	private Object[] params;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset(Object[] params) {
		this.params = params;
	}

	/**
	 * Get the list of parameters.
	 *
	 * @return the array of parameters
	 */
	protected Object[] getParams() {
		return params;
	}
}
