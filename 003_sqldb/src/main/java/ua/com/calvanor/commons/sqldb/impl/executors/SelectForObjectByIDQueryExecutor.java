/*
 * Fetches one object by its identifier. The query template is fixed to a named reference to a
 * select-by-ID query and cannot be replaced.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import javax.sql.DataSource;

public class SelectForObjectByIDQueryExecutor<T> extends SelectForObjectQueryExecutor<T> {

	public SelectForObjectByIDQueryExecutor(DataSource dataSource) {
		super(dataSource);
		// A parameter the query references but the caller does not supply causes a failure rather
		// than being skipped.
		setFailOnParamNotFound(true);
	}
	
	@Override
	public final String getQueryTemplate() {
		return "@{selectByIDQuery}";
	}

	@Deprecated
	@Override
	public final void setQueryTemplate(String queryTemplate) {
		// Any attempt to change the fixed template is rejected at run time.
		throw new UnsupportedOperationException("Setting other query temlate in this executor not supported!");
	}

}
