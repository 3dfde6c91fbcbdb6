/*
 * Holds one pair of column names for a join: the joining column and the column it refers to. Both
 * can be set through the constructors or the setters, and either may stay null.
 */
package ua.com.calvanor.commons.sqldb.impl;

import ua.com.calvanor.commons.sqldb.JoinColumnDescriptor;

public class JoinColumnDescriptorImpl implements JoinColumnDescriptor {
	private String joinColumn;
	
	private String referenceColumn;
	
	public JoinColumnDescriptorImpl() {
	}

	public JoinColumnDescriptorImpl(String joinColumn) {
		super();
		this.joinColumn = joinColumn;
	}

	public JoinColumnDescriptorImpl(String joinColumn, String referenceColumn) {
		super();
		this.joinColumn = joinColumn;
		this.referenceColumn = referenceColumn;
	}

	public String getJoinColumn() {
		return joinColumn;
	}
	
	public void setJoinColumn(String joinColumn) {
		this.joinColumn = joinColumn;
	}

	public String getReferenceColumn() {
		return referenceColumn;
	}
	
	public void setReferenceColumn(String referenceColumn) {
		this.referenceColumn = referenceColumn;
	}
	
	@Override
	public String toString() {
		// A null reference column prints as an asterisk, so ("a", null) gives "*->a" and ("a",
		// "b") gives "b->a".
		return (referenceColumn == null ? "*" : referenceColumn) + "->" + joinColumn;
	}
	
}
