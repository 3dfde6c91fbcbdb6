/*
 * Builds a list of data objects: each row is mapped by a plain ObjectRowMapper and, when the query
 * defines after-row relations, they run on each mapped row before it is added to the result.
 */
package ua.com.calvanor.commons.sqldb.impl.result;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import ua.com.calvanor.commons.sqldb.QueryExecutorRelation;
import ua.com.calvanor.commons.sqldb.SelectForListQuery;
import ua.com.calvanor.commons.sqldb.utils.QueryExecutorRelationUtils;

/**
 * Row mapper for creation of data objects collection.
 */
public class ObjectListRowMapper<T> extends SimpleListRowMapper<T> implements ListDataObjectRowMapper<T> {

	private List<QueryExecutorRelation> afterRowExecutors;

	/**
	 * Create data objects row mapper.
	 *
	 * @param query is a select query for building list of result objects.
	 */
	public ObjectListRowMapper(SelectForListQuery<?> query) {
		super(query);
		this.afterRowExecutors = query.getDoAfterRowExecutorList();

		reset(null);
	}

	@Override
	protected AbstractDataObjectRowMapper<T> createElementRowMapper(SelectForListQuery<?> query) {
		return new ObjectRowMapper<T>(query);
	}

	@Override
	protected T processMappedDataRow(ResultSet rs, int rowNum, T mappedDataRow) throws SQLException {
		if (this.afterRowExecutors != null && !this.afterRowExecutors.isEmpty()) {
			// The mapped row goes first, followed by the element mapper's parameters when it has
			// any.
			Object[] postExecutionParams = new Object[] {mappedDataRow};
			if (getElementRowMapper().getParams() != null) {
				postExecutionParams = ArrayUtils.addAll(postExecutionParams, getElementRowMapper().getParams());
			}
			QueryExecutorRelationUtils.executeAfterRelations(this.afterRowExecutors, postExecutionParams);

			// Reads slot 0 back because an after-row relation may replace the row object, and the
			// replacement is what gets added.
			mappedDataRow = (T) postExecutionParams[0];
		}

		addDataRowObjectIntoResult(rs, rowNum, mappedDataRow);
		return mappedDataRow;
	}
}
