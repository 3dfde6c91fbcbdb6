/*
 * A delete executor that puts the "@{delete}" marker in front of its query template so the
 * template manager builds the DELETE statement around it, and it fails on missing parameters.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.QueryTemplatesManager;

public class ExecuteDeleteQueryExecutor extends ExecuteQueryExecutor {

    private static final String TEMPLATE_ID = "@{delete}";

    public ExecuteDeleteQueryExecutor(DataSource dataSource) {
	super(dataSource);
	this.setFailOnParamNotFound(true);
    }

    @Override
    public String getQueryTemplate() {
	String queryTemplate = super.getQueryTemplate();

	// With neither a template nor metadata, the null template is returned unchanged.
	if ((queryTemplate != null) || (getQueryMetadata() != null)) {
	    if ((queryTemplate != null) && StringUtils.startsWith(queryTemplate.trim(), TEMPLATE_ID)) {
		return queryTemplate;
	    } else if ((queryTemplate == null) || QueryTemplatesManager.PATTERN__WHERE_KEYWORD.matcher(queryTemplate.trim()).find()) {
		return TEMPLATE_ID + (queryTemplate != null ? (" " + queryTemplate) : "");
	    } else {
		return queryTemplate;
	    }
	} else {
	    return queryTemplate;
	}
    }
}
