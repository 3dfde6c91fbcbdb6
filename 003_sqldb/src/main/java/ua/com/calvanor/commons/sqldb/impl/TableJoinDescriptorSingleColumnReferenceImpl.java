/*
 * A table join whose reference-column list is built from one pair of detail columns rather than
 * set from outside. The first read of the list builds a one-element list from detailJoinColumn and
 * detailReferenceColumn and stores it in the superclass. The public list setter always throws.
 */
package ua.com.calvanor.commons.sqldb.impl;

import java.util.Collections;
import java.util.List;

import ua.com.calvanor.commons.sqldb.JoinColumnDescriptor;

public class TableJoinDescriptorSingleColumnReferenceImpl extends TableJoinDescriptorSingleColumnImpl {

	private String detailJoinColumn;
	private String detailReferenceColumn;
	
	public TableJoinDescriptorSingleColumnReferenceImpl() {
		super();
	}

	public TableJoinDescriptorSingleColumnReferenceImpl(String joinColumn) {
		super(joinColumn);
	}
	
	public TableJoinDescriptorSingleColumnReferenceImpl(String joinColumn, String referenceColumn) {
		super(joinColumn, referenceColumn);
	}
	
	/**
	 * The three-argument form leaves detailReferenceColumn null; the four-argument form chains
	 * through it and then sets it.
	 */
	public TableJoinDescriptorSingleColumnReferenceImpl(String joinColumn, String referenceColumn, String detailJoinColumn) {
		super(joinColumn, referenceColumn);
		this.detailJoinColumn = detailJoinColumn;
	}

	public TableJoinDescriptorSingleColumnReferenceImpl(String joinColumn, String referenceColumn, String detailJoinColumn, String detailReferenceColumn) {
		this(joinColumn, referenceColumn, detailJoinColumn);
		this.detailReferenceColumn = detailReferenceColumn;
	}
	
	@Override
	public List<JoinColumnDescriptor> getReferenceColumns() {
		// The list is stored through super.setReferenceColumns because this class's own setter
		// throws. Example: with detail columns c and d, the first call stores and returns
		// [JoinColumnDescriptorImpl(c, d)]. Because the stored list is then non-empty, later calls
		// return it unchanged, even after setDetailJoinColumn or setDetailReferenceColumn.
		if (super.getReferenceColumns() == null || super.getReferenceColumns().isEmpty()) {
			// singletonList is immutable, so callers cannot add or remove reference columns from
			// the returned list.
			super.setReferenceColumns(Collections.<JoinColumnDescriptor>singletonList(
				new JoinColumnDescriptorImpl(detailJoinColumn, detailReferenceColumn)
			));
		}
		return super.getReferenceColumns();
	}
	
	/**
	 * For this join descriptor implementation not supported...
	 */
	@Deprecated
	@Override
	public final void setReferenceColumns(List<JoinColumnDescriptor> referenceColumns) {
		throw new UnsupportedOperationException("This join descriptor implementation doesn't support collection of join columns.");
	}
	
	public String getDetailJoinColumn() {
		return detailJoinColumn;
	}
	
	/**
	 * Changes here affect the reference columns only if getReferenceColumns has not yet built the
	 * list.
	 */
	public void setDetailJoinColumn(String detailJoinColumn) {
		this.detailJoinColumn = detailJoinColumn;
	}
	
	public String getDetailReferenceColumn() {
		return detailReferenceColumn;
	}
	
	public void setDetailReferenceColumn(String detailReferenceColumn) {
		this.detailReferenceColumn = detailReferenceColumn;
	}
	
}
