package ua.com.calvanor.commons.sqldb.impl.result;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForListQuery;

public class SimpleListRowMapper<T> implements ListDataObjectRowMapper<T> {

	private AbstractDataObjectRowMapper<T> elementRowMapper;
	private Class<?> resultCollectionClass;

	private Collection<T> resultCollection;

	public SimpleListRowMapper(SelectForListQuery<?> query) {
		this.elementRowMapper = createElementRowMapper(query);
		this.resultCollectionClass = query.getResultCollectionClass();
	}

	protected AbstractDataObjectRowMapper<T> createElementRowMapper(SelectForListQuery<?> query) {
		return new SimpleObjectRowMapper<>();
	}

	@Override
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		mapRowIntoDataObject(rs, rowNum);
		return null;
	}

	/**
	 * Maps data object into context, if needed.
	 * <p>Generally this method should not be overriden for post-row processing,
	 * use {@link #processMappedDataRow(ResultSet, int, Object)} instead
	 *
	 * @param rs source result set
	 * @param rowNum currently processed row number
	 */
	protected T mapRowIntoDataObject(ResultSet rs, int rowNum)
			throws SQLException {

		T result = elementRowMapper.mapRow(rs, rowNum);
		return processMappedDataRow(rs, rowNum, result);
	}

	/**
	 * Implement in subclasses data row modification.
	 * <p>protected purpose is to override modification and then call super in subclass to
	 * execute logic of this class.
	 *
	 * @param rs source result set
	 * @param rowNum currently processed row number
	 * @param mappedDataRow mapped data row. Can be null
	 */
	protected T processMappedDataRow(ResultSet rs, int rowNum, T mappedDataRow) throws SQLException {
		addDataRowObjectIntoResult(rs, rowNum, mappedDataRow);
		return mappedDataRow;
	}

	protected void addDataRowObjectIntoResult(ResultSet rs, int rowNum, T dataObject) throws SQLException {
		resultCollection.add(dataObject);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void reset(Object[] params) {
		elementRowMapper.reset(params);
		resultCollection = createResultCollection();
	}

	protected Collection<T> createResultCollection() {
		try {
			return (Collection<T>)resultCollectionClass.newInstance();
		} catch (Throwable th) {
			throw new SQLDBEngineException("Exception on instantiation of result collection", th);
		}
	}

	@Override
	public Collection<T> getResultCollection() {
		return resultCollection;
	}

	protected AbstractDataObjectRowMapper<T> getElementRowMapper() {
		return elementRowMapper;
	}

}
