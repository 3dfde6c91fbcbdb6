/*
 * Base for query executors: it holds a Spring NamedParameterJdbcTemplate built over the given
 * DataSource, plus the query template text, the query metadata and the lists of relations to run
 * before and after the query, all set through setters. getQueryString turns the template into SQL
 * once through QueryTemplatesManager, using parameters built from the metadata, and caches the
 * result in parsedQuery. The template and the metadata therefore have to be set before the first
 * call to getQueryString.
 */
package ua.com.calvanor.commons.sqldb.impl;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import ua.com.calvanor.commons.sqldb.QueryExecutor;
import ua.com.calvanor.commons.sqldb.QueryExecutorRelation;
import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.QueryTemplateParams;
import ua.com.calvanor.commons.sqldb.QueryTemplatesManager;
import ua.com.calvanor.commons.sqldb.errors.QueryTemplateNotFoundException;

public abstract class AbstractQueryExecutor implements QueryExecutor {

    protected NamedParameterJdbcTemplate template;
    private QueryMetadata queryMetadata;

    private List<QueryExecutorRelation> doBeforeExecutorList;
    private List<QueryExecutorRelation> doAfterExecutorList;

    private String queryTemplate;
    protected String parsedQuery;

    /**
     * Defaults to true; only its getter and setter appear here.
     */
    private boolean failOnParamNotFound = true;

    public AbstractQueryExecutor(DataSource dataSource) {
        this.template = new NamedParameterJdbcTemplate(dataSource);
    }

    public String getQueryTemplate() {
        return queryTemplate;
    }

    public void setQueryTemplate(String queryTemplate) {
        this.queryTemplate = queryTemplate;
    }

    /**
     * Synchronized so that concurrent first calls build parsedQuery only once.
     */
    protected synchronized String getQueryString(final Object[] params) {
        // Once parsedQuery is set, later changes to the template or the metadata have no effect on
        // the returned SQL.
        if (parsedQuery == null) {
            String queryTemplate = getQueryTemplate();
            if (queryTemplate == null) {
                // Thrown on the first call if no template has been set.
                throw new QueryTemplateNotFoundException();
            }
            parsedQuery = QueryTemplatesManager.getInstance().createQueryFromTemplate(queryTemplate, QueryTemplateParams.create(queryMetadata));
        }
        return parsedQuery;
    }

    @Override
    public QueryMetadata getQueryMetadata() {
        return queryMetadata;
    }

    public void setQueryMetadata(final QueryMetadata queryMetadata) {
        this.queryMetadata = queryMetadata;
    }

    @Override
    public List<QueryExecutorRelation> getDoBeforeExecutorList() {
        return doBeforeExecutorList;
    }

    public void setDoBeforeExecutorList(List<QueryExecutorRelation> doBeforeExecutorList) {
        this.doBeforeExecutorList = doBeforeExecutorList;
    }

    @Override
    public List<QueryExecutorRelation> getDoAfterExecutorList() {
        return doAfterExecutorList;
    }

    public void setDoAfterExecutorList(List<QueryExecutorRelation> doAfterExecutorList) {
        this.doAfterExecutorList = doAfterExecutorList;
    }

    public boolean isFailOnParamNotFound() {
        return failOnParamNotFound;
    }

    public void setFailOnParamNotFound(boolean failOnParamNotFound) {
        this.failOnParamNotFound = failOnParamNotFound;
    }
    
    /**
     * {@inheritDoc }
     */
    @Override
    public String toString() {
        // Null until getQueryString has run.
        return parsedQuery;
    }
}
