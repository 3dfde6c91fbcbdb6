package ua.com.calvanor.commons.sqldb.impl.result;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.QueryTemplatesManager;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForListQuery;
import ua.com.calvanor.commons.sqldb.impl.executors.SelectHierarchyQueryExecutor;

/**
 * Implementation of row mapper for creation of hierarchy data objects collection.
 * All descendants of root elements from the result query (by defined parent links) are included to the defined property of the
 * the parent element. Descendants of descendants included to proper data object too.
 */
public class HierarchyListRowMapper<T> implements ListDataObjectRowMapper<T> {

	/**
	 * Stands in for a null key column value, so rows whose parent link is null still share one map
	 * key.
	 */
	protected enum KeyObject {
		NULL_KEY
	}

	private ObjectListRowMapper<T> listMapper;
	/**
	 * Objects already mapped, stored under their own key.
	 */
	private Map<Object, T> hierarchyFastAccessCache = new HashMap<Object, T>();
	/**
	 * Children whose parent has not been mapped yet, grouped by parent key; after the last row
	 * only root groups should be left here.
	 */
	private Map<Object, Collection<T>> hierarchyParentAwaitingCache = new HashMap<Object, Collection<T>>();
	private SelectHierarchyQueryExecutor<?> query;

	private List<String> hierarchyKeyColumnsCache;
	private List<String> hierarchyParentColumnsCache;

	/**
	 * Create hierarchy data object.
	 *
	 * @param query the select hierarchy query.
	 */
	public HierarchyListRowMapper(SelectHierarchyQueryExecutor<?> query) {
		this.listMapper = createListRowMapper(query);
		this.query = query;
	}

	/**
	 * Create element row mapper that defined in SelectForListQuery.
	 *
	 * @param query the select for list query.
	 * @return the element row mapper.
	 */
	protected ObjectListRowMapper<T> createListRowMapper(SelectHierarchyQueryExecutor<?> query) {
		return new ObjectListRowMapperForHierarchy<T>(query);
	}

	/**
	 * Routes each object built by the list mapper into the hierarchy caches instead of a flat
	 * result.
	 */
	private class ObjectListRowMapperForHierarchy<TT extends T> extends ObjectListRowMapper<TT> {
        protected ObjectListRowMapperForHierarchy(SelectForListQuery<?> query) {
            super(query);
        }

        @Override
        protected void addDataRowObjectIntoResult(ResultSet rs, int rowNum, TT dataObject) throws SQLException {
            HierarchyListRowMapper.this.addDataRowObjectIntoResult(rs, rowNum, dataObject);
        }
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset(Object[] params) {
		listMapper.reset(params);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<T> getResultCollection() {
		// Each key left here is a parent link that no mapped row matched, so more than one key
		// means root nodes hanging from different parents.
		if (hierarchyParentAwaitingCache.keySet().size() > 1) {
			throw new SQLDBEngineException(
					"Error on creation hierarchy: hierarchy can't have root nodes with different parent link.");
		}

		// The list mapper's collection is reused as the container and emptied, so only root nodes
		// are returned; children reach the caller through their parents.
		Collection<T> result = listMapper.getResultCollection();
		result.clear();
		// no rows were mapped: the hierarchy has no root nodes
		if (!hierarchyParentAwaitingCache.isEmpty()) {
			result.addAll((Collection) hierarchyParentAwaitingCache.values().toArray()[0]);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		return listMapper.mapRow(rs, rowNum);
	}

	/**
	 * Place data row object into the result collection or call special hierarchy elements resolver.
	 *
	 * @param rs the row of result set for data row object creation or call of custom element resolver.
	 * @param rowNum the number of row from result set
	 * @param dataObject the creates data object
	 * @throws SQLException that can be occurred on data object generation from result set or call a resolver.
	 */
	protected void addDataRowObjectIntoResult(ResultSet rs, int rowNum, T dataObject) throws SQLException {
		if (dataObject != null) {
			Object key = createDataObjectKey(rs, rowNum, dataObject);
			// Registered before linking, so later rows that name this key as their parent attach
			// directly.
			hierarchyFastAccessCache.put(key, dataObject);

			// Children that arrived before their parent are adopted here, which makes the result
			// independent of row order.
			Collection<T> awaitingChild = hierarchyParentAwaitingCache.get(key);
			if (awaitingChild != null) {
				try {
					// The waiting collection replaces whatever the child property held before.
					PropertyUtils.setProperty(dataObject, query.getChildPropertyName(), awaitingChild);
				} catch (Exception ex) {
					throw new SQLDBEngineException(
							"Error on creation hierarchy: can't set child collection into hierarchy element.", ex);
				}
				// Removed so that only parents never seen, that is root groups, remain in the
				// cache.
				hierarchyParentAwaitingCache.remove(key);
			}

			Object parentKey = createParentDataObjectKey(rs, rowNum, dataObject);
			// createKeyObject never returns null; only an overriding key method can skip linking
			// this way.
			if (parentKey != null) {
				T parent = hierarchyFastAccessCache.get(parentKey);
				if (parent != null) {
					addChildDataObject(parent, dataObject);
				} else {
					Collection<T> existingChild = hierarchyParentAwaitingCache.get(parentKey);
					if (existingChild == null) {
						existingChild = query.createChildCollectionInstance();
						hierarchyParentAwaitingCache.put(parentKey, existingChild);
					}

					existingChild.add(dataObject);
				}
			}
		}
	}

	/**
	 * Create key of the data object from result by defined hierarchy keys.
	 *
	 * @param rs the row of result set.
	 * @param rowNum the row number of result set.
	 * @param dataObject the data object value.
	 * @return key object.
	 * @throws SQLException when access on result set elements is terminated by exception.
	 */
	protected Object createDataObjectKey(ResultSet rs, int rowNum, T dataObject) throws SQLException {
		return createKeyObject(rs, rowNum, dataObject, getHierarchyKeyColumns(rs.getMetaData()));
	}

	/**
	 * Create key of the parent data object from result by existing keys of data object.
	 *
	 * @param rs the row of result set.
	 * @param rowNum the row number of result set.
	 * @param dataObject the data object value.
	 * @return key object.
	 * @throws SQLException when access on result set elements is terminated by exception.
	 */
	protected Object createParentDataObjectKey(ResultSet rs, int rowNum, T dataObject) throws SQLException {
		return createKeyObject(rs, rowNum, dataObject, getHierarchyParentColumns(rs.getMetaData()));
	}

	/**
	 * At least one column is required. A single column uses the raw value as key; several are
	 * wrapped so that equals and hashCode cover all values, e.g. (1, NULL_KEY) equals another row
	 * holding 1 and a null.
	 */
	private Object createKeyObject(ResultSet rs, int rowNum, T dataObject, List<String> columns) throws SQLException {
		if (columns.size() > 1) {
			HierarchyKeyObject key = new HierarchyKeyObject();
			for (String columnName : columns) {
				key.add(rs.getObject(columnName));
			}

			return key;
		} else {
			Object key = rs.getObject(columns.get(0));
			if (key == null) {
				key = KeyObject.NULL_KEY;
			}

			return key;
		}
	}

	/**
	 * Append data object to the defined collection of the parent data object.
	 *
	 * @param parent the parent data object.
	 * @param dataObject the data object.
	 */
	private void addChildDataObject(T parent, T dataObject) {
		try {
			Object child = PropertyUtils.getProperty(parent, query.getChildPropertyName());
			if (child != null) {
				if (!(child instanceof Collection)) {
					throw new SQLDBEngineException("Error on creation hierarchy: property '" +
							query.getChildPropertyName() + "' used for child collection is not a Collection type.");
				}

				((Collection) child).add(dataObject);
				PropertyUtils.setProperty(parent, query.getChildPropertyName(), child);
			} else {
				Collection<T> childCollection = query.createChildCollectionInstance();
				childCollection.add(dataObject);
				PropertyUtils.setProperty(parent, query.getChildPropertyName(), childCollection);
			}
		} catch (Exception ex) {
			throw new SQLDBEngineException("Error on creation hierarchy: can not add children.", ex);
		}
	}

	/**
	 * Resolved once from the first row's metadata and kept for the mapper's lifetime. Explicit
	 * hierarchy key columns take precedence over primary key columns.
	 */
	private synchronized List<String> getHierarchyKeyColumns(ResultSetMetaData rsmd) throws SQLException {
		if (hierarchyKeyColumnsCache == null) {
			if (query.getHierarchyKeyColumns() != null && !query.getHierarchyKeyColumns().isEmpty()) {
				hierarchyKeyColumnsCache = query.getHierarchyKeyColumns();
			} else {
				hierarchyKeyColumnsCache = query.getQueryMetadata().getPrimaryKeyColumnNames();
			}

			List<String> columns = new ArrayList<String>();
			for (String columnName : hierarchyKeyColumnsCache) {
				columns.add(createColumnName(rsmd, columnName));
			}

			// Replaces the configured names with names resolved against the result set.
			hierarchyKeyColumnsCache = Collections.unmodifiableList(columns);
		}

		return hierarchyKeyColumnsCache;
	}

	private synchronized List<String> getHierarchyParentColumns(ResultSetMetaData rsmd) throws SQLException {
		if (hierarchyParentColumnsCache == null) {
			List<String> columns = new ArrayList<String>();
			for (String columnName : query.getHierarchyParentColumns()) {
				columns.add(createColumnName(rsmd, columnName));
			}

			hierarchyParentColumnsCache = Collections.unmodifiableList(columns);
		}

		return hierarchyParentColumnsCache;
	}

	/**
	 * A name without the alias separator is matched case-insensitively against column labels and
	 * the label's own spelling is returned, e.g. 'id' becomes 'ID'. If no label matches and a
	 * table alias is set, the name gets that alias and the separator as a prefix. Names that
	 * already contain the separator pass through unchanged.
	 */
	private String createColumnName(ResultSetMetaData rsmd, String columnName) throws SQLException {
		if (!columnName.contains(QueryTemplatesManager.COLUMN_ALIAS_SEPARATOR)) {
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				String columnLabel = rsmd.getColumnLabel(i);
				if (columnName.equalsIgnoreCase(columnLabel)) {
					return columnLabel;
				}
			}

			QueryMetadata metadata = query.getQueryMetadata();
			if (metadata != null && metadata.getTableAlias() != null && !StringUtils.isBlank(metadata.getTableAlias())) {
				return metadata.getTableAlias() + QueryTemplatesManager.COLUMN_ALIAS_SEPARATOR + columnName;
			}
		}

		return columnName;
	}

	private static class HierarchyKeyObject {

		private List<Object> elements = new ArrayList<Object>();

		public void add(Object element) {
			if (element != null) {
				elements.add(element);
			} else {
				elements.add(KeyObject.NULL_KEY);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (obj != null && obj instanceof HierarchyKeyObject) {
				HierarchyKeyObject that = (HierarchyKeyObject) obj;

				if ((that.elements == null && this.elements != null) ||
						(that.elements != null && this.elements != null && that.elements.size() != this.elements.size())) {
					return false;
				}

				// Compares element by element; hashCode uses the list hash of the same elements,
				// so the two agree.
				return Arrays.equals(this.elements.toArray(), that.elements.toArray());
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			int hash = 7;
			hash = 79 * hash + (this.elements != null ? this.elements.hashCode() : 0);
			return hash;
		}
	}
}
