package ua.com.calvanor.commons.sqldb.impl.result;

import java.sql.ResultSet;
import java.sql.SQLException;

import ua.com.calvanor.commons.sqldb.SelectForListQuery;
import ua.com.calvanor.commons.sqldb.impl.executors.SelectHierarchyQueryExecutor;

/**
 * Implementation of row mapper for creation of hierarchy data objects collection.
 * All descendants of root elements from the result query (by defined parent links) are included to the defined property of the
 * the parent element. Descendants of descendants included to proper data object too.
 */
public class HierarchyJoinListRowMapper<T> extends HierarchyListRowMapper<T> {

    /**
	 * Create hierarchy data object.
	 *
	 * @param query the select hierarchy query.
	 */
	public HierarchyJoinListRowMapper(SelectHierarchyQueryExecutor<?> query) {
		super(query);
	}

	/**
	 * Create element row mapper that defined in SelectForListQuery.
	 *
	 * @param query the select for list query.
	 * @return the element row mapper.
	 */
	@Override
	protected ObjectListRowMapper<T> createListRowMapper(SelectHierarchyQueryExecutor<?> query) {
		return new JoinObjectListRowMapperForHierarchy<T>(query);
	}

	private class JoinObjectListRowMapperForHierarchy<TT extends T> extends JoinObjectListRowMapper<TT> {
        protected JoinObjectListRowMapperForHierarchy(SelectForListQuery<?> query) {
            super(query);
        }

        @Override
        protected void addDataRowObjectIntoResult(ResultSet rs, int rowNum, TT dataObject) throws SQLException {
            HierarchyJoinListRowMapper.this.addDataRowObjectIntoResult(rs, rowNum, dataObject);
        }
    }
}
