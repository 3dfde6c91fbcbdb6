/*
 * Reports a table with no alias while join query executors use it; the two constructors build the
 * message from either a metadata descriptor's id or a bare table name.
 */
package ua.com.calvanor.commons.sqldb.errors;

import ua.com.calvanor.commons.sqldb.QueryMetadata;
import ua.com.calvanor.commons.sqldb.SQLDBEngineException;

/**
 * Исключение возникающее при работе JOIN query executor. Это исключение указывает на неправильно созданные метаданные таблицы.
 * 
 */
public class TableAliasNotDefinedException extends SQLDBEngineException {
	
	private static final long serialVersionUID = 4169236923877705894L;

	/**
	 * Calls getMetadataId on the argument, so passing null throws NullPointerException instead of
	 * this exception.
	 */
	public TableAliasNotDefinedException(QueryMetadata metadata) {
		super("Metadata descriptor with id='" + metadata.getMetadataId() + "' does not contains alias for table, "
				+ "but exists join query executor(s) which used this metadata, so alias for table is required.");
	}

	public TableAliasNotDefinedException(String tableName) {
		super("Alias for table " + tableName + " not defined, but exists join query executor(s) which used this table, "
				+ "so alias for table is required.");
	}

}
