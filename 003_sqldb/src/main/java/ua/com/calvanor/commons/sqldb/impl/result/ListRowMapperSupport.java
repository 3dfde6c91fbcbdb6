package ua.com.calvanor.commons.sqldb.impl.result;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import ua.com.calvanor.commons.sqldb.SQLDBEngineException;
import ua.com.calvanor.commons.sqldb.SelectForListQuery;

/**
 * The support class for creation data objects from data as a result of select query.
 *
 * @param <T> the data object type.
 */
public class ListRowMapperSupport<T> {

	private DataObjectRowMapper<T> superMapper;

	private Class<?> resultCollectionClass;
	private Collection<T> resultCollection;

	/**
	 * Create the list data object row mapper.
	 *
	 * @param query the select query.
	 * @param superMapper the super mapper for the basic data object mapping as result set row.
	 */
	public ListRowMapperSupport(SelectForListQuery<?> query, DataObjectRowMapper<T> superMapper) {
		this.superMapper = superMapper;
		this.resultCollectionClass = query.getResultCollectionClass();
		reset(null);
	}

	/**
	 * Place data row object into the result collection. This method should be called by methods that create data
	 * from rows.
	 *
	 * @param rs the row of result set for placing it to the declared data result.
	 * @param rowNum the number of the row.
	 * @param dataObject the data object for placing.
	 * @throws SQLException when access to the result set elements generate exceptions.
	 */
	@SuppressWarnings("PMD.UnusedFormalParameter")
	protected void addDataRowObjectIntoResult(ResultSet rs, int rowNum, T dataObject) throws SQLException {
		this.resultCollection.add(dataObject);
	}

	/**
	 * Reset the super mapper with the given parameters and create a new result collection.
	 *
	 * @param params the array of parameters.
	 */
	public void reset(Object[] params) {
		this.superMapper.reset(params);
		this.resultCollection = createResultCollection();
	}

	/**
	 * Create the collection instance for data result.
	 *
	 * @return the collection instance.
	 */
	protected Collection<T> createResultCollection() {
		try {
			return (Collection<T>) this.resultCollectionClass.newInstance();
		} catch (Throwable th) {
			throw new SQLDBEngineException("Exception on instantiation of result collection", th);
		}
	}

	/**
	 * Get the result collection of data objects.
	 *
	 * @return the collection instance.
	 */
	public Collection<T> getResultCollection() {
		return this.resultCollection;
	}
}
