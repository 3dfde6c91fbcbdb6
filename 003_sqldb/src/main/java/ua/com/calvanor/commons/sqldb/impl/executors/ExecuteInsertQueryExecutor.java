/*
 * An insert executor whose template is always the "@{insertQuery}" marker, and setting any other
 * template throws. The missing-parameter check is turned off here, unlike the parent's default.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import javax.sql.DataSource;

public class ExecuteInsertQueryExecutor extends ExecuteQueryExecutor {

    private static final String TEMPLATE_ID = "@{insertQuery}";

    public ExecuteInsertQueryExecutor(DataSource dataSource) {
	super(dataSource);
	this.setFailOnParamNotFound(false);
    }

    @Override
    public String getQueryTemplate() {
	return TEMPLATE_ID;
    }

    @Override
    @Deprecated
    public final void setQueryTemplate(String queryTemplate) {
	throw new UnsupportedOperationException("Setting other query temlate in this executor not supported!");
    }
}
