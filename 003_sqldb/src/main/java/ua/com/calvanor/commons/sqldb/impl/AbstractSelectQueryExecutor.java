/*
 * Base for select executors: it builds the SQL text once and caches it, and it supplies the
 * factory that turns rows into result objects. getQueryString either expands a template with the
 * join descriptors through QueryTemplatesManager or uses the parent's plain query building, and
 * getQueryTemplate first wraps a bare clause into a full SELECT template. The query, template and
 * factory getters are synchronized, so the lazily built values are set under the instance lock.
 * Join descriptors, return class and return object must be set before the first query or factory
 * call, because the cached results ignore later changes.
 */
package ua.com.calvanor.commons.sqldb.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.JoinDescriptor;
import ua.com.calvanor.commons.sqldb.QueryTemplateParams;
import ua.com.calvanor.commons.sqldb.QueryTemplatesManager;
import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.SelectQuery;
import ua.com.calvanor.commons.sqldb.TableJoinDescriptor;
import ua.com.calvanor.commons.sqldb.errors.QueryTemplateNotFoundException;
import ua.com.calvanor.commons.sqldb.errors.TooManyTableJoinDescriptorsException;

/**
 * Abstract implementation of {@link SelectQuery} interfaces. This class used as
 * parent implementation class for select query executors.
 */
public abstract class AbstractSelectQueryExecutor<T> extends AbstractQueryExecutor implements SelectQuery<T> {

    /**
     * Prefix put in front of a template that has no SELECT keyword of its own, see
     * getQueryTemplate.
     */
    protected static final String TEMPLATE_ID = "SELECT @{selectQuery} FROM @{tableName}";

    private boolean ignoreUnknownColumns = false;
    private boolean useUnknownColumns = true;

    /**
     * Null means no exclusions. setExcludeColumnsString never leaves an empty set here, because it
     * creates the set only when a non-blank name appears.
     */
    private Set<String> excludeColumns = null;
    private boolean prependAliasInColumnName = true;

    private List<JoinDescriptor> joinDescriptors;
    private ResultObjectFactory<? extends T> resultObjectFactory;

    private String returnClass;
    private T returnObject;

    public AbstractSelectQueryExecutor(DataSource dataSource) {
        super(dataSource);
        // Select executors are set to fail on a missing parameter, and the setter can still change
        // this later.
        setFailOnParamNotFound(true);
    }

    /**
     * @return the ignoreUnknownColumns
     */
    @Override
    public boolean isIgnoreUnknownColumns() {
        return ignoreUnknownColumns;
    }

    /**
     * @param ignoreUnknownColumns the ignoreUnknownColumns to set
     */
    public void setIgnoreUnknownColumns(boolean ignoreUnknownColumns) {
        this.ignoreUnknownColumns = ignoreUnknownColumns;
    }

    /**
     * @return the useUnknownColumns
     */
    @Override
    public boolean isUseUnknownColumns() {
        return useUnknownColumns;
    }

    /**
     * @param useUnknownColumns the useUnknownColumns to set
     */
    public void setUseUnknownColumns(boolean useUnknownColumns) {
        this.useUnknownColumns = useUnknownColumns;
    }

    @Override
    public Set<String> getExcludeColumns() {
        return excludeColumns;
    }

    /**
     * Exclude columns from query. This is a coma ',' separated columns name
     * values;
     *
     * @param excludeColumns
     */
    public void setExcludeColumnsString(String excludeColumns) {
        // Every call replaces earlier exclusions. Example: " a, ,b " gives {"a","b"}, while null,
        // "" or ", ," leave the set null.
        this.excludeColumns = null;
        if (excludeColumns != null) {
            for (String columnName : excludeColumns.split(",")) {
                if (!StringUtils.isBlank(columnName)) {
                    if (this.excludeColumns == null) {
                        this.excludeColumns = new HashSet<String>();
                    }
                    this.excludeColumns.add(columnName.trim());
                }
            }
        }
    }

    @Override
    public boolean isPrependAliasInColumnName() {
        return prependAliasInColumnName;
    }

    public void setPrependAliasInColumnName(boolean prependAliasInColumnName) {
        this.prependAliasInColumnName = prependAliasInColumnName;
    }

    @Override
    protected synchronized String getQueryString(final Object[] params) {
        // The query is built only on the first call. Params reach the parent only then, and later
        // calls return the cached text whatever params they pass.
        if (parsedQuery == null) {
            if (isJoinQuery()) {
                parsedQuery = getQueryTemplate();
                // A join query needs a template. With no template and no metadata,
                // getQueryTemplate gives null and this throws instead of falling back to the
                // parent's query building.
                if (parsedQuery == null) {
                    throw new QueryTemplateNotFoundException();
                }
                parsedQuery = QueryTemplatesManager.getInstance().createQueryFromTemplate(parsedQuery,
                        QueryTemplateParams.create(getQueryMetadata())
                        .joinDescriptors(getJoinDescriptors())
                        .prependAliasInColumnName(isPrependAliasInColumnName())
                );
            } else {
                parsedQuery = super.getQueryString(params);
            }
        }
        return parsedQuery;
    }

    @Override
    public synchronized String getQueryTemplate() {
        String queryTemplate = super.getQueryTemplate();
        // Example: a template "WHERE id = ?" becomes "SELECT @{selectQuery} FROM @{tableName}
        // WHERE id = ?". A template already matching the SELECT keyword pattern is kept as is, and
        // with no template but metadata present the bare prefix alone is returned.
        if (isSmartQueryTemplateEnabled() && (queryTemplate != null || getQueryMetadata() != null)) {
            if (queryTemplate != null && QueryTemplatesManager.PATTERN__SELECT_KEYWORD.matcher(queryTemplate.trim()).find()) {
                return queryTemplate;
            }
            return TEMPLATE_ID + (queryTemplate != null ? " " + queryTemplate : "");
        }
        return queryTemplate;
    }

    /**
     * Returning false hands back the parent's template untouched, with no SELECT prefix added.
     */
    protected boolean isSmartQueryTemplateEnabled() {
        return true;
    }

    @Override
    public List<JoinDescriptor> getJoinDescriptors() {
        return joinDescriptors;
    }

    public void setJoinDescriptors(List<JoinDescriptor> joinDescriptors) {
        this.joinDescriptors = joinDescriptors;
    }

    public boolean isJoinQuery() {
        // A null list and an empty list both mean a plain, non-join query.
        return joinDescriptors != null && !joinDescriptors.isEmpty();
    }

    public boolean isHasTableJoin() throws TooManyTableJoinDescriptorsException {
        return getTableJoinDescriptor() != null;
    }

    /**
     * Returns the single TableJoinDescriptor among the join descriptors, or null when there is
     * none or no list. A second one raises TooManyTableJoinDescriptorsException, which
     * isHasTableJoin passes on to its caller.
     */
    public TableJoinDescriptor getTableJoinDescriptor() {
        if (joinDescriptors != null) {
            TableJoinDescriptor tableJoin = null;
            for (JoinDescriptor join : joinDescriptors) {
                if (join instanceof TableJoinDescriptor) {
                    if (tableJoin != null) {
                        throw new TooManyTableJoinDescriptorsException();
                    }
                    tableJoin = (TableJoinDescriptor) join;
                }
            }
            return tableJoin;
        }
        return null;
    }

    @Override
    public synchronized ResultObjectFactory<? extends T> getResultObjectFactory() {
        // returnObject wins over returnClass when both are set, and with neither the factory keeps
        // its own defaults. The built factory is cached, so later setReturnClass or
        // setReturnObject calls have no effect unless the factory is reset through
        // setResultObjectFactory.
        if (resultObjectFactory == null) {
            DefaultResultObjectFactory<T> factory = new DefaultResultObjectFactory<T>();
            if (returnObject != null) {
                factory.setReturnObject(returnObject);
            } else if (this.returnClass != null) {
                factory.setReturnClass(returnClass);
            }
            resultObjectFactory = factory;
        }
        return resultObjectFactory;
    }

    public void setResultObjectFactory(ResultObjectFactory<? extends T> resultObjectFactory) {
        this.resultObjectFactory = resultObjectFactory;
    }

    public void setReturnClass(final String returnClass) {
        this.returnClass = returnClass;
    }

    public void setReturnObject(final T returnObject) {
        this.returnObject = returnObject;
    }
}
