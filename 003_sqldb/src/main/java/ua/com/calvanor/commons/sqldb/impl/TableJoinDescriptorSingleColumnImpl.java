/*
 * Describes a join to another table by adding the joined table's name, alias and a list of
 * reference columns to the single-column join data kept by its superclass. Each constructor only
 * passes its column arguments to the matching superclass constructor.
 */
package ua.com.calvanor.commons.sqldb.impl;

import java.util.List;

import ua.com.calvanor.commons.sqldb.JoinColumnDescriptor;
import ua.com.calvanor.commons.sqldb.TableJoinDescriptor;

public class TableJoinDescriptorSingleColumnImpl extends JoinDescriptorSingleColumnImpl implements TableJoinDescriptor {

	/**
	 * Wrapped table name.
	 */
	private String joinTableName;
	/**
	 * Wrapped table alias
	 */
	private String joinTableAlias;
	/**
	 * List of columns in joined table used for join.
	 */
	private List<JoinColumnDescriptor> referenceColumns;
	
	public TableJoinDescriptorSingleColumnImpl() {
		super();
	}
	
	public TableJoinDescriptorSingleColumnImpl(String joinColumn) {
		super(joinColumn);
	}
	
	public TableJoinDescriptorSingleColumnImpl(String joinColumn, String referenceColumn) {
		super(joinColumn, referenceColumn);
	}

	@Override
	public String getJoinTableName() {
		return joinTableName;
	}

	public void setJoinTableName(String joinTableName) {
		this.joinTableName = joinTableName;
	}

	@Override
	public String getJoinTableAlias() {
		return joinTableAlias;
	}

	public void setJoinTableAlias(String joinTableAlias) {
		this.joinTableAlias = joinTableAlias;
	}

	@Override
	public List<JoinColumnDescriptor> getReferenceColumns() {
		// Returns the stored list itself, or null if no list has been set.
		return referenceColumns;
	}

	public void setReferenceColumns(List<JoinColumnDescriptor> referenceColumns) {
		this.referenceColumns = referenceColumns;
	}

}
