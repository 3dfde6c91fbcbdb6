/*
 * Join descriptor limited to a single column pair. It keeps its own join and reference column
 * names and builds the inherited column list from them lazily, on the first read, while any
 * attempt to replace that list from outside is refused.
 */
package ua.com.calvanor.commons.sqldb.impl;

import java.util.Collections;
import java.util.List;

import ua.com.calvanor.commons.sqldb.JoinColumnDescriptor;

public class JoinDescriptorSingleColumnImpl extends JoinDescriptorImpl {
	private String joinColumn;
	
	private String referenceColumn;
	
	public JoinDescriptorSingleColumnImpl() {
	}

	public JoinDescriptorSingleColumnImpl(String joinColumn) {
		super();
		this.joinColumn = joinColumn;
	}

	public JoinDescriptorSingleColumnImpl(String joinColumn,
			String referenceColumn) {
		super();
		this.joinColumn = joinColumn;
		this.referenceColumn = referenceColumn;
	}

	@Override
	public synchronized List<JoinColumnDescriptor> getJoinColumns() {
		// The list is built only when the inherited one is null or empty, so setter calls made
		// after the first read no longer change what this method returns.
		if ( super.getJoinColumns() == null || super.getJoinColumns().isEmpty() ) {
			// This goes through super because this class's own override of the setter always
			// throws.
			super.setJoinColumns(Collections.<JoinColumnDescriptor>singletonList(new JoinColumnDescriptorImpl(joinColumn, referenceColumn)));
		}
		return super.getJoinColumns();
	}

	@Deprecated
	@Override
	public final void setJoinColumns(List<JoinColumnDescriptor> joinColumns) {
		throw new UnsupportedOperationException("This join descriptor implementation doesn't support collection of join columns.");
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
	
}
