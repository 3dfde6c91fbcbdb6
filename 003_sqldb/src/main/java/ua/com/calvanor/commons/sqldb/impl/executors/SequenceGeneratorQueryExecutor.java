package ua.com.calvanor.commons.sqldb.impl.executors;

import javax.sql.DataSource;

/**
 * <p>Executor that make request to database sequence and retrieve new sequence value.</p>
 * <p>Used for marking queries to the database sequence</p>
 */
public class SequenceGeneratorQueryExecutor<T> extends SimpleSelectForObjectQueryExecutor<T> {

	public SequenceGeneratorQueryExecutor(DataSource dataSource) {
		super(dataSource);
	}

}
