/*
 * Builds trees from a flat select. The list select runs through hierarchy-aware row mappers, which
 * link each row to its parent using the parent columns, the key columns and the child property.
 * Hierarchy settings are optional, but once any one is given, every list select validates the
 * whole declaration before querying. selectForObject reuses the list path and requires exactly one
 * root. Child collections are created by reflection from a configured class name, or ArrayList
 * when none is set.
 */
package ua.com.calvanor.commons.sqldb.impl.executors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.QueryExecutorParamsHelper;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForObjectQuery;
import ua.com.calvanor.commons.sqldb.errors.HierarchySelectDeclarationException;
import ua.com.calvanor.commons.sqldb.impl.result.HierarchyJoinListRowMapper;
import ua.com.calvanor.commons.sqldb.impl.result.HierarchyListRowMapper;
import ua.com.calvanor.commons.sqldb.impl.result.ListDataObjectRowMapper;

/**
 * <p>Executor that retrieve hierarchy entity query.</p>
 */
public class SelectHierarchyQueryExecutor<T> extends SelectForListQueryExecutor<T> implements SelectForObjectQuery<T> {

	/**
	 * Used for child collections when no class name is configured.
	 */
	public static final Class<?> DEFAULT_CHILD_COLLECTION_CLASS = ArrayList.class;
	
	/**
	 * Column lists are null when unset or given only blank entries; they are never stored as empty
	 * lists by their string setters.
	 */
	private List<String> hierarchyKeyColumns;
	private List<String> hierarchyParentColumns;
	
	private String childPropertyName;
	
	private String childCollectionClassName;
	
	public SelectHierarchyQueryExecutor(DataSource dataSource) {
		super(dataSource);
	}

	@Override
	public T selectForObject() throws SQLDBEngineException {
		return selectForObject(QueryExecutorParamsHelper.makeEmptyParam());
	}

	@SuppressWarnings("unchecked")
	@Override
	public T selectForObject(Object[] params) throws SQLDBEngineException {
		// This goes through this class's own selectForList, so hierarchy validation also applies
		// to single-object selects.
		Collection<T> rootNodes = (Collection<T>) selectForList(params);
		if (rootNodes == null || rootNodes.isEmpty()) {
			return null;
		}
		// Two or more roots cannot be reduced to one object, so this fails instead of picking one
		// arbitrarily.
		if (rootNodes.size() > 1) {
			throw new SQLDBEngineException("Too many root nodes found. You can't use SelectForObject query in this case, use SelectForList instead.");
		}
		// The collection holds exactly one element at this point, so the first array slot is that
		// root.
		return  (T) rootNodes.toArray()[0];
	}

	@Override
	public Collection<? super T> selectForList() throws SQLDBEngineException {
		return selectForList(QueryExecutorParamsHelper.makeEmptyParam());
	}

	@Override
	public Collection<? super T> selectForList(Object[] params) throws SQLDBEngineException {
		// Validation runs only when some hierarchy setting is present; without any, this behaves
		// as a plain list select.
		if (isHierarchyUsed()) {
			checkHierarchyDefinition();
		}
		return super.selectForList(params);
	}

	@Override
	protected ListDataObjectRowMapper<T> getRowMapper() {
		if (isJoinQuery()) {
			return new HierarchyJoinListRowMapper<T>(this);
		} else {
			return new HierarchyListRowMapper<T>(this);
		}
	}
	
	/**
	 * The method's own type parameter T shadows the class's T and is inferred from the assignment
	 * target. The class needs an accessible no-argument constructor. Any failure, including an
	 * unknown class name, is wrapped in SQLDBEngineException.
	 */
	public <T extends Collection<?>> T createChildCollectionInstance() {
		try {
			return (T) getChildCollectionClass().newInstance();
		} catch (Exception ex) {
			throw new SQLDBEngineException("Error on creation child collection instance for hierarchy.", ex);
		}
	}
	
	/**
	 * The class name is resolved on every call rather than cached.
	 */
	public Class<?> getChildCollectionClass() throws ClassNotFoundException {
		if (childCollectionClassName != null) {
			return Class.forName(childCollectionClassName);
		}
		return DEFAULT_CHILD_COLLECTION_CLASS;
	}
	
	/**
	 * The child property is tested with isEmpty, so a whitespace-only name counts as set. It then
	 * fails the isBlank check in checkHierarchyDefinition.
	 */
	private boolean isHierarchyUsed() {
		return (hierarchyKeyColumns != null && !hierarchyKeyColumns.isEmpty()) 
				|| (hierarchyParentColumns != null && !hierarchyParentColumns.isEmpty())
				|| !StringUtils.isEmpty(childPropertyName);
	}

	/**
	 * Checks run in order: child property, then parent columns, then key columns. The first
	 * failure is thrown.
	 */
	private void checkHierarchyDefinition() throws HierarchySelectDeclarationException {
		
		if (StringUtils.isBlank(childPropertyName)) {
			throw new HierarchySelectDeclarationException("Child property name is required for hierarchy select query.");
		}
		
		if (hierarchyParentColumns == null || hierarchyParentColumns.isEmpty()) {
			throw new HierarchySelectDeclarationException("At least one hierarchy parent column required for hierarchy select query.");
		}
		
		// Without explicit key columns, the metadata's primary key stands in. Its column count
		// must equal the number of parent columns, so that keys pair up with parents position by
		// position.
		if (hierarchyKeyColumns == null || hierarchyKeyColumns.isEmpty()) {
			if (getQueryMetadata() == null) {
				throw new HierarchySelectDeclarationException("You must define hierarchyKeyColumns in hierarchy select definiotion if query metadata not defined!");
			} else {
				List<String> pkColumns = getQueryMetadata().getPrimaryKeyColumnNames();
				if (pkColumns == null || pkColumns.isEmpty()) {
					throw new HierarchySelectDeclarationException("Query metadata must have primary key fields (columns) definition when hierarchyKeyColumns not defined.");
				}
				if (pkColumns.size() != hierarchyParentColumns.size()) {
					throw new HierarchySelectDeclarationException("Query metadata must have the same count of primary key fields (columns) that hierarchyKeyColumns fields when hierarchyKeyColumns not defined.");
				}
			}
		} else {
			// Explicit keys pair with parents by position, so the two lists must have the same
			// length.
			if (hierarchyKeyColumns.size() != hierarchyParentColumns.size()) {
				throw new HierarchySelectDeclarationException("Size of hierarchy parent column and hierarchy key column descriptors must be equals.");
			}
		}
		
	}
	
	public List<String> getHierarchyKeyColumns() {
		return hierarchyKeyColumns;
	}

	/**
	 * Splits on commas, trims each entry and drops blank ones. For example, " id , ,code" becomes
	 * [id, code], while null, "" or " , " leaves the field null.
	 */
	public void setHierarchyKeyColumnsString(String hierarchyKeyColumns) {
		this.hierarchyKeyColumns = null;
		if (hierarchyKeyColumns != null) {
			for (String columnName : hierarchyKeyColumns.split(",")) {
				if (!StringUtils.isBlank(columnName)) {
					if (this.hierarchyKeyColumns == null) {
						this.hierarchyKeyColumns = new ArrayList<String>();
					}
					this.hierarchyKeyColumns.add(columnName.trim());
				}
			}
		}
	}

	public List<String> getHierarchyParentColumns() {
		return hierarchyParentColumns;
	}

	/**
	 * Parsed the same way as the key columns. For example, "parent_id" becomes [parent_id], and
	 * any earlier list is discarded first.
	 */
	public void setHierarchyParentColumnsString(String hierarchyParentColumns) {
		this.hierarchyParentColumns = null;
		if (hierarchyParentColumns != null) {
			for (String columnName : hierarchyParentColumns.split(",")) {
				if (!StringUtils.isBlank(columnName)) {
					if (this.hierarchyParentColumns == null) {
						this.hierarchyParentColumns = new ArrayList<String>();
					}
					this.hierarchyParentColumns.add(columnName.trim());
				}
			}
		}
	}

	public String getChildPropertyName() {
		return childPropertyName;
	}

	public void setChildPropertyName(String childPropertyName) {
		this.childPropertyName = childPropertyName;
	}

	public String getChildCollectionClassName() {
		return childCollectionClassName;
	}

	public void setChildCollectionClassName(String childCollectionClassName) {
		this.childCollectionClassName = childCollectionClassName;
	}
	
}
