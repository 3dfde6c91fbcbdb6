/*
 * Builds and runs DDL that drops and recreates a database view from the select query this executor
 * holds. createView runs the before-relations, then optionally drops the view, then issues CREATE
 * ... VIEW name AS followed by the query text from getQueryString, and finally runs the
 * after-relations. Every step shares one empty params array. The result-object factory getter and
 * the return-object and return-class setters of the select base all throw, since no rows are ever
 * mapped here.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import java.util.Collections;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.com.calvanor.commons.sqldb.QueryExecutorParamsHelper;
import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.impl.AbstractSelectQueryExecutor;
import ua.com.calvanor.commons.sqldb.utils.QueryExecutorRelationUtils;

public class CreateViewExecutor extends AbstractSelectQueryExecutor<Object> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CreateViewExecutor.class);

    /**
     * The name is inserted verbatim into both the DROP and the CREATE statements, so it must be
     * set before createView is called.
     */
    private String viewName;
    /**
     * Defaults: replace on create, drop first, no cascade, not temporary.
     */
    private boolean createOrReplace = true;
    private boolean temporary = false;
    private boolean dropBeforeCreate = true;
    private boolean dropByCascade = false;

    public CreateViewExecutor(DataSource dataSource) {
	super(dataSource);
    }

    public void createView() throws SQLDBEngineException {
	Object[] params = QueryExecutorParamsHelper.makeEmptyParam();

	QueryExecutorRelationUtils.executeBeforeRelations(getDoBeforeExecutorList(), params);

	if (dropBeforeCreate) {
	    // With viewName "sales_v" and dropByCascade true this yields "DROP VIEW IF EXISTS sales_v
	    // CASCADE"; IF EXISTS keeps the first run from failing when no view exists yet.
	    String dropSQL = "DROP VIEW IF EXISTS " + this.viewName + (this.dropByCascade ? " CASCADE" : "");
	    LOGGER.debug("Drop view before create: {}", dropSQL);
	    template.update(dropSQL, Collections.emptyMap());
	}

	StringBuilder sql = new StringBuilder("CREATE");
	// Each flag adds its keyword padded with spaces, so the defaults give "CREATE OR REPLACE  VIEW
	// sales_v AS " followed by the select text.
	sql.append((this.createOrReplace ? " OR REPLACE " : " "));
	sql.append((this.temporary ? " TEMPORARY " : " "));
	sql.append("VIEW ").append(this.viewName).append(" AS ");
	sql.append(getQueryString(params));

	LOGGER.debug("Create view:\n{}", sql);
	// The statement carries no named parameters, so an empty map is passed.
	template.update(sql.toString(), Collections.emptyMap());

	// If the drop or the create throws, the after-relations are skipped.
	QueryExecutorRelationUtils.executeAfterRelations(getDoAfterExecutorList(), params);
    }

    @Override
    public synchronized ResultObjectFactory<? extends Object> getResultObjectFactory() {
	throw new UnsupportedOperationException("This operation is not supported here!");
    }

    @Override
    public void setReturnObject(Object returnObject) {
	throw new UnsupportedOperationException("This operation is not supported here!");
    }

    @Override
    public void setReturnClass(String returnClass) {
	throw new UnsupportedOperationException("This operation is not supported here!");
    }

    public String getViewName() {
	return viewName;
    }

    public void setViewName(String viewName) {
	this.viewName = viewName;
    }

    public boolean isCreateOrReplace() {
	return createOrReplace;
    }

    public void setCreateOrReplace(boolean createOrReplace) {
	this.createOrReplace = createOrReplace;
    }

    public boolean isTemporary() {
	return temporary;
    }

    public void setTemporary(boolean temporary) {
	this.temporary = temporary;
    }

    public boolean isDropBeforeCreate() {
	return dropBeforeCreate;
    }

    public void setDropBeforeCreate(boolean dropBeforeCreate) {
	this.dropBeforeCreate = dropBeforeCreate;
    }

    public boolean isDropByCascade() {
	return dropByCascade;
    }

    public void setDropByCascade(boolean dropByCascade) {
	this.dropByCascade = dropByCascade;
    }
}
