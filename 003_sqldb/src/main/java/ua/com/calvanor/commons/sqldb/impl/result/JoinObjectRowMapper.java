/*
 * Maps rows of a join query into master objects, folding consecutive rows that share the master
 * key values into one master and appending each row's table-join detail object to a list property
 * on that master. mapRow compares the current row's key columns with the previous master held in
 * lastMasterObject, so the mapper keeps state across rows and only merges rows of one master when
 * they arrive next to each other. fillObject also copies each non-table join into the master,
 * either as a separate object in a named property or as columns written straight onto the master.
 */
package ua.com.calvanor.commons.sqldb.impl.result;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import ua.com.calvanor.commons.sqldb.JoinColumnDescriptor;
import ua.com.calvanor.commons.sqldb.JoinDescriptor;
import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.QueryTemplatesManager;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectQuery;
import ua.com.calvanor.commons.sqldb.TableJoinDescriptor;
import ua.com.calvanor.commons.sqldb.impl.AbstractSelectQueryExecutor;
import ua.com.calvanor.commons.sqldb.utils.ValueResolverUtils;
import ua.com.calvanor.commons.utils.CompareUtils;
import ua.com.calvanor.commons.utils.JDBCUtils;

/**
 * Basic implementation of building data object by table rows for join queries.
 * The detail data objects from result query are included to the defined property of the base (master) data object.
 * Collection can be a single POJO (Java Bean), Map or anything other object.
 */
public class JoinObjectRowMapper<T> extends ObjectRowMapper<T> {

	/**
	 * Master built for the previous row; mapRow reuses it when the key columns match, so rows 0, 1
	 * and 2 with keys 1, 1, 2 give master A, A again with a second detail, then a new master B.
	 */
	private T lastMasterObject;
	private final AbstractSelectQueryExecutor<?> queryExecutor;

	/**
	 * Create the instance of JoinObjectRowMapper.
	 *
	 * @param query the select query
	 */
	public JoinObjectRowMapper(SelectQuery<?> query) {
		super(query);
		// The cast throws ClassCastException unless the query is an AbstractSelectQueryExecutor,
		// whose join settings drive every branch below.
		this.queryExecutor = (AbstractSelectQueryExecutor<?>) query;
	}

	@Override
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		if (queryExecutor.isJoinQuery()) {
			Object detailObject;
			T masterObject = lastMasterObject;
			// Row 0 always builds a master, and without a table join every row is its own master;
			// otherwise the key comparison decides.
			if (rowNum == 0 || !queryExecutor.isHasTableJoin() || isNewMasterObject(rs, rowNum)) {
				masterObject = super.mapRow(rs, rowNum);
			}

			TableJoinDescriptor tableJoin = queryExecutor.getTableJoinDescriptor();
			if (tableJoin != null) {
				// The master goes first in the parameter array so join conditions and factories
				// can see it, followed by the mapper's own parameters.
				Object[] joinTableParams = ArrayUtils.addAll(new Object[] {masterObject}, getParams());
				if (tableJoin.isJoinResultUsed(rs, rowNum, joinTableParams)) {
					detailObject = tableJoin.getResultObjectFactory().createResultObject(
							rs, rowNum, joinTableParams);
					// Passing false and the join's own metadata means the detail gets only its
					// aliased columns and does not pull in the non-table joins that fillObject
					// adds to masters.
					boolean isNotEmptyDetailObject = fillObject(detailObject, rs, rowNum,
							tableJoin.getJoinMetadata(), tableJoin.getJoinAlias(), tableJoin.getExcludeColumns(), false);

					// A detail whose columns were all empty is dropped unless the descriptor asks
					// to keep empty result objects.
					if (tableJoin.isEmptyResultObjectUsed() || isNotEmptyDetailObject) {
						Object details = ValueResolverUtils.getPropertyValue(masterObject, tableJoin.getResultPropertyName());
						// The first detail of a master creates the list; later rows append to the
						// same list because the master object is reused.
						if (details == null) {
							details = new ArrayList<Object>();
						}

						((List<Object>) details).add(detailObject);

						ValueResolverUtils.setPropertyValue(masterObject, tableJoin.getResultPropertyName(), details);
					}
				}
			}

			// Saved even for a reused master so the next row compares against the current key
			// values.
			this.lastMasterObject = masterObject;
			return masterObject;
		} else {
			return super.mapRow(rs, rowNum);
		}
	}

	@Override
	protected boolean fillObject(Object resultObject, ResultSet rs, int rowNum,
								 QueryMetadata resultObjectMetadata, String alias, Collection<String> excludeColumns,
								 boolean masterObject)
			throws SQLException {

		boolean isNotEmpty = super.fillObject(resultObject, rs, rowNum, resultObjectMetadata, alias, excludeColumns,
				masterObject);

		// Only the master's own metadata triggers the non-table joins; nested fillObject calls use
		// join metadata and therefore stop here.
		if (queryExecutor.isJoinQuery() && CompareUtils.isEqual(resultObjectMetadata, queryMetadata)) {
			for (JoinDescriptor join : queryExecutor.getJoinDescriptors()) {
				if (!(join instanceof TableJoinDescriptor) &&
						join.isJoinResultUsed(rs, rowNum, ArrayUtils.addAll(new Object[] {resultObject}, getParams()))) {
					if (!StringUtils.isBlank(join.getResultPropertyName())) {
						Object joinResult = join.getResultObjectFactory().createResultObject(rs, rowNum, getParams());
						boolean isNotJoinResultEmpty = fillObject(joinResult, rs, rowNum, join.getJoinMetadata(),
								join.getJoinAlias(), join.getExcludeColumns(), false);

						// The master counts as non-empty if any joined part had data, even when
						// its own columns were all empty.
						if (!isNotEmpty && isNotJoinResultEmpty) {
							isNotEmpty = true;
						}

						if (join.isEmptyResultObjectUsed() || isNotJoinResultEmpty) {
							ValueResolverUtils.setPropertyValue(resultObject, join.getResultPropertyName(), joinResult);
						}
					} else {
						// With no result property name, the join's columns are filled onto the
						// master itself.
						boolean notEmpty = fillObject(resultObject, rs, rowNum, join.getJoinMetadata(),
								join.getJoinAlias(), join.getExcludeColumns(), false);
						if (!isNotEmpty && notEmpty) {
							isNotEmpty = true;
						}
					}
				}
			}
		}

		return isNotEmpty;
	}

	protected boolean isNewMasterObject(ResultSet rs, int rowNum) throws SQLException {
		TableJoinDescriptor tableJoin = queryExecutor.getTableJoinDescriptor();
		if (tableJoin != null) {
			for (JoinColumnDescriptor column : tableJoin.getJoinColumns()) {
				String masterTableColumnName = column.getReferenceColumn();
				if (masterTableColumnName == null) {
					// A join column without a reference column is matched against the first
					// primary key column of the master table.
					masterTableColumnName = queryExecutor.getQueryMetadata().getPrimaryKeyColumnNames().get(0);
				}

				Object lastValue = ValueResolverUtils.getPropertyValue(lastMasterObject,
						queryExecutor.getQueryMetadata().findPropertyNameByColumnName(masterTableColumnName));
				String columnAlias = QueryTemplatesManager.createColumnLabel(
						queryExecutor.getQueryMetadata().getTableAlias(),
						masterTableColumnName,
						queryExecutor.isPrependAliasInColumnName());
				int columnIndex = JDBCUtils.getColumnIndexByColumnAlias(rs, columnAlias);
				Object currentValue = JDBCUtils.getColumnValue(rs, columnIndex, Object.class);

				// Values are compared by their string form, so, for example, an Integer 5 and a
				// Long 5 count as the same key; two nulls also match.
				if ((lastValue != null && currentValue != null && lastValue.toString().equals(currentValue.toString())) ||
						(lastValue == null && currentValue == null)) {

					continue;
				} else {
					return true;
				}
			}

			// All key columns matched, so the row belongs to the previous master.
			return false;
		} else {
			// Without a table join, a second master means the query returned several objects,
			// which a single-object mapper rejects.
			if (isSingleMasterObjectMapper() && lastMasterObject != null) {
				throw new SQLDBEngineException("The single object query can not be used for selection collection of objects.");
			}

			return true;
		}
	}

	/**
	 * Subclasses can return false to allow one master per row when no table join is set.
	 */
	protected boolean isSingleMasterObjectMapper() {
		return true;
	}
}
