/*
 * Parameter source that reports every named parameter as present and returns null for each one, so
 * every placeholder resolves to null.
 */
package ua.com.calvanor.commons.sqldb.impl;

import org.springframework.jdbc.core.namedparam.AbstractSqlParameterSource;

public class NullSqlParameterSource extends AbstractSqlParameterSource {

	@Override
	public boolean hasValue(String paramName) {
		return true;
	}

	@Override
	public Object getValue(String paramName) throws IllegalArgumentException {
		return null;
	}

}
