package ua.com.calvanor.commons.sqldb.impl.result;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.QueryMetadataField;
import ua.com.calvanor.commons.sqldb.SelectForListQuery;
import ua.com.calvanor.commons.utils.CompareUtils;

/**
 * The row mapper for creation of data objects collection with enabled support of join queries.
 * The nesting data objects from result query are included to the defined property of the base (parent) data object.
 * Collection can be a single POJO (Java Bean), Map or anything other object.
 */
public class JoinObjectListRowMapper<T> extends ObjectListRowMapper<T> implements ListDataObjectRowMapper<T> {

	private QueryMetadata queryMetadata;
	private T previousResultObject;

	/**
	 * Create join data objects row mapper. It's defined by SelectForListQuery.
	 *
	 * @param query is a select query for building list of result objects.
	 */
	public JoinObjectListRowMapper(SelectForListQuery<?> query) {
		super(query);
		// May be null; then no primary key fields are used for comparison.
		this.queryMetadata = query.getQueryMetadata();
	}

	/**
	 * Creates join rows mapper for defined master query of result dataset
	 *
	 * @param query the result query
	 * @return {@link JoinObjectRowMapper} instance
	 */
	@Override
	protected AbstractDataObjectRowMapper<T> createElementRowMapper(SelectForListQuery<?> query) {
		return new JoinObjectRowMapper<T>(query);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		// Always returns null; the mapped object is only remembered for comparison with the next
		// row.
		this.previousResultObject = mapRowIntoDataObject(rs, rowNum);
		return null;
	}

	@Override
	protected T processMappedDataRow(ResultSet rs, int rowNum, T mappedDataRow) throws SQLException {
		// Only the previous row is compared, so all rows of one result object must be adjacent. A
		// row of the same object is returned without the base processing.
		if (isFirstResultElement(rs, rowNum, mappedDataRow) || previousResultObject == null
				|| isResultObjectChanged(mappedDataRow)) {
			return super.processMappedDataRow(rs, rowNum, mappedDataRow);
		} else {
			return mappedDataRow;
		}
	}

	protected boolean isFirstResultElement(ResultSet rs, int rowNum, T result) {
		return getResultCollection() == null || getResultCollection().isEmpty();
	}

	/**
	 * Primary key fields decide when present. Without them, maps of equal size are compared on
	 * plain values, skipping Collection and Map values that hold joined data; maps of different
	 * size always count as changed.
	 */
	protected boolean isResultObjectChanged(T result) throws SQLException {
		if (previousResultObject != null) {
			Collection<QueryMetadataField> pkFields = null;

			if (queryMetadata != null) {
				pkFields = queryMetadata.getPrimaryKeyFields();
			}

			if (previousResultObject instanceof Map && result instanceof Map) {
				Map<?, ?> previousMap = (Map<?, ?>) previousResultObject;
				Map<?, ?> resultMap = (Map<?, ?>) result;

				if (pkFields != null && !pkFields.isEmpty()) {
					for (QueryMetadataField field : pkFields) {
						if (!CompareUtils.isEqual(previousMap.get(field.getPropertyName()), resultMap.get(field.getPropertyName()))) {
							return true;
						}
					}

					return false;
				} else if (previousMap.size() == resultMap.size()){
					for (Map.Entry<?, ?> entry : previousMap.entrySet()) {
						if (entry.getValue() != null) {
							if (entry.getValue() instanceof Collection ||
									entry.getValue() instanceof Map) {
								continue;
							}
							if (!CompareUtils.isEqual(entry.getValue(), resultMap.get(entry.getKey()))) {
								return true;
							}
						} else {
							if (resultMap.get(entry.getKey()) != null) {
								return true;
							}
						}

					}

					return false;
				} else {
					return true;
				}
			} else {

				if (pkFields != null && !pkFields.isEmpty()) {
					for (QueryMetadataField field : pkFields) {
						try {
							if (!CompareUtils.isEqual(
									BeanUtils.getProperty(previousResultObject, field.getPropertyName()),
									BeanUtils.getProperty(result, field.getPropertyName()))) {

								return true;
							}
						} catch (Exception ex) {
							// Bean property access failures surface as SQLException.
							throw new SQLException(ex);
						}
					}

					return false;
				} else {
					// With no key fields, equality of the whole objects decides.
					return !CompareUtils.isEqual(previousResultObject, result);
				}
			}
		} else {
			return true;
		}
	}
}
