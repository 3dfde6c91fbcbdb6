/*
 * Holds the settings of one join: the join type, the joined table's metadata and alias, the join
 * columns, the excluded columns, the join condition and the property that receives the joined row.
 * Configuration goes in through setters. At read time, isJoinResultUsed decides for each row
 * whether the joined result counts, and getResultObjectFactory supplies the factory that builds
 * the object for that result.
 */
package ua.com.calvanor.commons.sqldb.impl;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.JoinColumnDescriptor;
import ua.com.calvanor.commons.sqldb.JoinDescriptor;
import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.ResultObjectFactory;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

public class JoinDescriptorImpl extends AbstractScriptExecutionObject implements JoinDescriptor {

	private String joinType = DEFAULT_JOIN_TYPE;
	
	private QueryMetadata joinMetadata;
	
	private String joinAlias;
	
	private List<JoinColumnDescriptor> joinColumns;
	
	private Set<String> excludeColumns;
	
	private boolean prependAliasInColumnName = true;
	
	private String resultPropertyName;
	
	private ResultObjectFactory<?> resultObjectFactory;
	
	private String returnClass;
	
	private Object returnObject;
	
	private boolean emptyResultObjectUsed = false;
	
	private String joinCondition;

	public String getJoinType() {
		return joinType;
	}

	public void setJoinType(String joinType) {
		// Matching ignores case, but the stored value is upper-cased, so "left" is kept as "LEFT".
		// Any other value, null included, throws and leaves the previous type in place.
		if ( JOIN_TYPE__LEFT.equalsIgnoreCase(joinType) || JOIN_TYPE__RIGHT.equalsIgnoreCase(joinType) || JOIN_TYPE__INNER.equalsIgnoreCase(joinType) )
			this.joinType = joinType.toUpperCase();
		else
			throw new SQLDBEngineException("Unknown join type '" + joinType + "'!");
	}

	public QueryMetadata getJoinMetadata() {
		return joinMetadata;
	}

	public void setJoinMetadata(QueryMetadata joinMetadata) {
		this.joinMetadata = joinMetadata;
	}

	public String getJoinAlias() {
		return joinAlias;
	}

	public void setJoinAlias(String joinAlias) {
		this.joinAlias = joinAlias;
	}

	public List<JoinColumnDescriptor> getJoinColumns() {
		return joinColumns;
	}

	public void setJoinColumns(List<JoinColumnDescriptor> joinColumns) {
		this.joinColumns = joinColumns;
	}

	public Set<String> getExcludeColumns() {
		return excludeColumns;
	}

	/**
	 * Устанавливает список исключенных колонок в виде строки.
	 * Колонки должны быть разделены запятой.
	 * 
	 * @param excludeColumns String
	 */
	public void setExcludeColumnsString(String excludeColumns) {
		// Resetting first means a null or all-blank input such as " , " leaves the set null, not
		// empty. An input of " a, ,b " yields {"a", "b"}.
		this.excludeColumns = null;
		if ( excludeColumns != null ) {
			for ( String columnName : excludeColumns.split(",") ) {
				if ( !StringUtils.isBlank(columnName) ) {
					if ( this.excludeColumns == null ) {
						this.excludeColumns = new HashSet<String>();
					}
					this.excludeColumns.add(columnName.trim());
				}
			}
		}
	}

	public boolean isPrependAliasInColumnName() {
		return prependAliasInColumnName;
	}

	public void setPrependAliasInColumnName(boolean prependAliasInColumnName) {
		this.prependAliasInColumnName = prependAliasInColumnName;
	}

	public boolean isJoinResultUsed(ResultSet rs, int rowNum, Object[] params) {
		if ( getScript() != null ) {
			// Without a condition, every row is accepted. The condition sees the row as resultSet,
			// rowNum and params, and its result is read through its string form, so only a value
			// that prints as "true" (in any case) counts as true.
			return Boolean.valueOf(eval("resultSet", rs, "rowNum", rowNum, "params", params).toString());
		}
		return true;
	}

	public void setResultCondition(String script) {
		// setResultCondition and setScript write the same inherited script, so whichever is called
		// last wins.
		setScript(addReturnKeywordIfNotExists(script));
	}
	
	@Deprecated
	@Override
	public final void setScript(String script) {
		super.setScript(script);
	}

	public String getResultPropertyName() {
		return resultPropertyName;
	}

	public void setResultPropertyName(String resultPropertyName) {
		this.resultPropertyName = resultPropertyName;
	}
	
	public synchronized ResultObjectFactory<?> getResultObjectFactory() {
		// The factory is built once, on the first request. returnObject takes precedence over
		// returnClass, and with neither set the default factory yields a new CaseInsensitiveMap
		// per row. Later calls to setReturnClass or setReturnObject have no effect unless
		// setResultObjectFactory(null) first clears the cached factory.
		if ( resultObjectFactory == null ) {
			DefaultResultObjectFactory<Object> factory = new DefaultResultObjectFactory<Object>();
			if ( returnObject != null )
				factory.setReturnObject(returnObject);
			else if ( returnClass != null )
				factory.setReturnClass(returnClass);
			resultObjectFactory = factory;
		}
		return resultObjectFactory;
	}

	public void setResultObjectFactory(ResultObjectFactory<?> resultObjectFactory) {
		this.resultObjectFactory = resultObjectFactory;
	}

	public void setReturnClass(String returnClass) {
		this.returnClass = returnClass;
	}

	public void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}
	
	public boolean isEmptyResultObjectUsed() {
		return emptyResultObjectUsed;
	}
	
	public void setEmptyResultObjectUsed(boolean emptyResultObjectUsed) {
		this.emptyResultObjectUsed = emptyResultObjectUsed;
	}
	
	public String getJoinCondition() {
		return joinCondition;
	}
	
	public void setJoinCondition(String joinCondition) {
		this.joinCondition = joinCondition;
	}
	
	@Override
	public String toString() {
		// While no metadata is set this yields, for example, "LEFT JOIN ?".
		return getJoinType() + " JOIN " + (getJoinMetadata() != null ? getJoinMetadata().getTableName() : "?");
	}
	
}
