/*
 * Describes how a query maps object properties to table columns, with the table name, alias and
 * field definitions, and can inherit all of these from a list of parent metadata objects. The
 * first call to any field lookup runs a synchronized, one-time initialization. It checks every
 * directly declared field of the parents and of this object, gives generated names to unnamed
 * virtual fields and builds lowercase property/column caches from this object's own fields.
 * Lookups try this object's own fields first and then each parent in list order, returning the
 * first match.
 */
package ua.com.calvanor.commons.sqldb.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.QueryMetadataField;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

public class QueryMetadataImpl implements QueryMetadata {

	private String metadataId;
	/**
	 * Parent metadata in priority order: lookups and the id and table-name fallbacks try index 0
	 * first, while field lists place the last parent's fields first.
	 */
	private List<QueryMetadata> extendz;
	private String tableName;
	private String tableAlias;
	private Map<String, QueryMetadataField> fields;
	/**
	 * Both caches cover only this object's own non-virtual-property fields; initialization
	 * replaces them with unmodifiable maps.
	 */
	private Map<String, String> propertyToColumn = new HashMap<>();
	private Map<String, String> columnToProperty = new HashMap<>();
	private boolean initialized = false;

	/**
	 * Any call after the first returns at once because of the initialized flag. A failed check
	 * throws before the flag is set, so the next call validates again.
	 */
	private synchronized void initialize() {
		if (!initialized) {
			List<QueryMetadataField> allFields = new ArrayList<>();
			if (extendz != null && !extendz.isEmpty()) {
				// Parents are walked from last to first, so with extends [A, B] the order is B's
				// fields, then A's fields, then this object's own fields.
				for (int i=extendz.size()-1; i>=0; i--) {
					allFields.addAll(extendz.get(i).getFields().values());
				}
			}
			allFields.addAll(getFields().values());
			if (allFields.isEmpty()) {
				throw new SQLDBEngineException("No declared fields found in query metadata!");
			}
			// The counters are shared across parents' and own fields in the flattened order. If B
			// and the own fields each have one unnamed virtual property, B's becomes _virtual_0
			// and the own one _virtual_1.
			int virtualPropertyIndex = 0, virtualColumnIndex = 0;
			for (QueryMetadataField field : allFields) {
				if (StringUtils.isBlank(field.getPropertyName()) && StringUtils.isBlank(field.getParamValueFunction())) {
					throw new SQLDBEngineException("Property name not defined! If it is virtual property, then paramValueFunction is required.");
				}
				if (StringUtils.isBlank(field.getColumnName()) && StringUtils.isBlank(field.getColumnValueFunction())) {
					throw new SQLDBEngineException("Column name not defined! If it is virtual column, then columnValueFunction is required.");
				}
				if (field.isPrimaryKey() && field.isVirtual()) {
					throw new SQLDBEngineException("Virtual field can't be a primary key!");
				}
				if (field.isVirtualColumn() && field.isVirtualProperty()) {
					throw new SQLDBEngineException("Field can't be fully virtual (only one virtual column or virtual property allowed)!");
				}
				// Renaming requires each field to be a QueryMetadataFieldImpl, otherwise the cast
				// throws ClassCastException; parents' field objects are changed in place.
				if (field.isVirtualProperty() && StringUtils.isBlank(field.getPropertyName())) {
					((QueryMetadataFieldImpl)field).setPropertyName("_virtual_"+virtualPropertyIndex);
					((QueryMetadataFieldImpl)field).setVirtual(true); // the generated name must keep it virtual
					virtualPropertyIndex++;
				}
				if (field.isVirtualColumn() && StringUtils.isBlank(field.getColumnName())) {
					((QueryMetadataFieldImpl)field).setColumnName("_virtual_"+virtualColumnIndex);
					((QueryMetadataFieldImpl)field).setVirtual(true); // the generated name must keep it virtual
					virtualColumnIndex++;
				}
			}
			// Runs after the naming loop so fields given a generated column name are cached under
			// that name.
			createFastAccessCache();
			initialized = true;
		}
	}

	private void createFastAccessCache() {
		propertyToColumn = new HashMap<String, String>();
		columnToProperty = new HashMap<String, String>();
		if (this.fields != null) {
			// If two fields share a lowercased column name, whichever one is iterated last wins in
			// columnToProperty.
			for (QueryMetadataField field : this.fields.values()) {
				if (!field.isVirtualProperty()) {
					// Column names are stored lowercased, so findColumnNameByPropertyName returns
					// lowercase names, e.g. ID_USER becomes id_user.
					propertyToColumn.put(field.getPropertyName(), field.getColumnName().toLowerCase());
					columnToProperty.put(field.getColumnName().toLowerCase(), field.getPropertyName());
				}
			}
		}
		propertyToColumn = Collections.unmodifiableMap(propertyToColumn);
		columnToProperty = Collections.unmodifiableMap(columnToProperty);
	}

	@Override
	public String getMetadataId() {
		// With no own id, the first parent's id is used, e.g. null with extends [A] returns A's
		// id; with no parents it throws.
		if (this.metadataId == null) {
			if (extendz != null && !extendz.isEmpty()) {
				return extendz.get(0).getMetadataId();
			} else {
				throw new SQLDBEngineException("Query metadata hasn't ID and not extends any other query metadata!");
			}
		}
		return this.metadataId;
	}

	public void setMetadataId(String metadataId) {
		this.metadataId = metadataId;
	}
	
	@Override
	public List<QueryMetadata> getExtends() {
		return this.extendz;
	}
	
	public void setExtends(List<QueryMetadata> extendz) {
		this.extendz = extendz;
	}

	@Override
	public String getTableName() {
		if (this.tableName == null) {
			if (extendz != null && !extendz.isEmpty()) {
				return extendz.get(0).getTableName();
			} else {
				throw new SQLDBEngineException("Query metadata hasn't table name property and not extends any other query metadata!");
			}
		}
		return this.tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	@Override
	public String getTableAlias() {
		// Unlike the id and table name, the alias falls back to the first parent with a non-null
		// alias, and may still end up null.
		if (this.tableAlias == null && extendz != null && !extendz.isEmpty()) {
			for (QueryMetadata ext : extendz) {
				if (ext.getTableAlias() != null) {
					return ext.getTableAlias();
				}
			}
		}
		return this.tableAlias;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	@Override
	public Map<String, QueryMetadataField> getFields() {
		// Returns a read-only view over the current map, or an empty map when none is set; it does
		// not trigger initialization.
		return Collections.unmodifiableMap(fields != null ? fields : Collections.<String, QueryMetadataField>emptyMap());
	}

	public void setFields(Map<String, QueryMetadataField> fields) {
		this.fields = fields;
	}

	@Override
	public List<QueryMetadataField> getAllFields() {
		initialize();
		List<QueryMetadataField> fieldsList = new ArrayList<>();
		if (extendz != null && !extendz.isEmpty()) {
			for (int i=extendz.size()-1; i>=0; i--) {
				// Uses each parent's getAllFields, so grandparents' fields are included too.
				fieldsList.addAll(extendz.get(i).getAllFields());
			}
		}
		if (fields != null) {
			fieldsList.addAll(fields.values());
		}

		return Collections.unmodifiableList(fieldsList);
	}

	@Override
	public List<QueryMetadataField> getPrimaryKeyFields() {
		initialize();
		List<QueryMetadataField> primaryKeyFields = new ArrayList<>();
		if (extendz != null && !extendz.isEmpty()) {
			for (int i=extendz.size()-1; i>=0; i--) {
				primaryKeyFields.addAll(extendz.get(i).getPrimaryKeyFields());
			}
		}
		if (fields != null) {
			for (QueryMetadataField field : fields.values()) {
				if (field.isPrimaryKey()) {
					primaryKeyFields.add(field);
				}
			}
		}

		return Collections.unmodifiableList(primaryKeyFields);
	}
	
	@Override
	public List<String> getPrimaryKeyColumnNames() {
		initialize();
		List<String> primaryKeyColumns = new ArrayList<String>();
		// Column names come as declared, not lowercased as in the cache.
		List<QueryMetadataField> primaryKeyFields = this.getPrimaryKeyFields();
		for (QueryMetadataField f : primaryKeyFields) {
			primaryKeyColumns.add(f.getColumnName());
		}
		
		return Collections.unmodifiableList(primaryKeyColumns);
	}

	@Override
	public QueryMetadataField findFieldByPropertyName(String name) {
		initialize();
		QueryMetadataField field = null;
		if (name != null) {
			if (fields != null) {
				field = fields.get(name);
			}
			// Own fields shadow parent fields with the same property name.
			if (field == null && extendz != null && !extendz.isEmpty()) {
				for (QueryMetadata ext : extendz) {
					field = ext.findFieldByPropertyName(name);
					if (field != null) {
						break;
					}
				}
			}
		}
		return field;
	}

	@Override
	public QueryMetadataField findFieldByColumnName(String name) {
		initialize();
		if (name != null) {
			if (fields != null) {
				for (QueryMetadataField field : fields.values()) {
					// This match is exact and case-sensitive, unlike findPropertyNameByColumnName,
					// which lowercases its input.
					if (!field.isVirtualProperty() && name.equals(field.getColumnName())) {
						return field;
					}
				}
			}
			if (extendz != null && !extendz.isEmpty()) {
				for (QueryMetadata ext : extendz) {
					QueryMetadataField field = ext.findFieldByColumnName(name);
					if (field != null) {
						return field;
					}
				}
			}
		}
		return null;		
	}

	@Override
	public String findColumnNameByPropertyName(String name) {
		initialize();
		if (name != null) {
			String columnName = propertyToColumn.get(name);
			// A miss with no parents throws instead of returning null; a miss that falls through
			// every parent returns null.
			if (columnName == null) {
				if (extendz != null && !extendz.isEmpty()) {
					for (QueryMetadata ext : extendz) {
						columnName = ext.findColumnNameByPropertyName(name);
						if (columnName != null) {
							return columnName;
						}
					}
				} else {
					throw new SQLDBEngineException("Query metadata fail! Could not find column name by property name '"+name+"'!");
				}
			}
			return columnName;
		}
		return null;
	}

	@Override
	public String findPropertyNameByColumnName(String name) {
		initialize();
		if (name != null) {
			// Lowercasing makes the lookup case-insensitive; parents receive the name as passed
			// and do their own lowercasing.
			String propertyName = columnToProperty.get(name.toLowerCase());
			if (propertyName == null) {
				if (extendz != null && !extendz.isEmpty()) {
					for (QueryMetadata ext : extendz) {
						propertyName = ext.findPropertyNameByColumnName(name);
						if (propertyName != null) {
							return propertyName;
						}
					}
				}
			}
			return propertyName;
		}
		return null;		
	}

	@Override
	public String toString() {
		// Reads the raw fields rather than the fallback getters, so it prints null for missing
		// values instead of throwing.
		return metadataId+" ("+tableName+")"+(extendz != null ? " [ extends "+extendz+" ]" : "");
	}

}
