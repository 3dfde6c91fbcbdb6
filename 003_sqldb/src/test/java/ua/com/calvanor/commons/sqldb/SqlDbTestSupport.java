/*
 * Shared base for sqldb integration tests, with one DataSource and JdbcTemplate built from the
 * db.url, db.user and db.password system properties. A Spring context starts once per test class
 * after the schema script runs, and the script reruns before each test. Subclasses fetch beans and
 * build named parameters through the two static helpers.
 */
package ua.com.calvanor.commons.sqldb;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Creates the test tables on PostgreSQL (fresh rows before each test) and starts the XML context with the sqldb namespace.
 */
abstract class SqlDbTestSupport {

	static final DriverManagerDataSource DATA_SOURCE = new DriverManagerDataSource(
			System.getProperty("db.url", "jdbc:postgresql://localhost:5432/test"),
			System.getProperty("db.user", "postgres"), System.getProperty("db.password", ""));
	static final JdbcTemplate JDBC = new JdbcTemplate(DATA_SOURCE);

	static GenericXmlApplicationContext context;

	static void createTables() throws Exception {
		try (java.sql.Connection connection = DATA_SOURCE.getConnection()) {
			ScriptUtils.executeSqlScript(connection, new ClassPathResource("sqldb-schema.sql"));
		}
	}

	@BeforeAll
	static void startContext() throws Exception {
		createTables();
		// The tables are created first so they exist before the context starts.
		context = new GenericXmlApplicationContext("classpath:sqldb-context.xml");
	}

	@AfterAll
	static void stopContext() {
		context.close();
		// The context is closed first, then the tables and the sequence are dropped, with CASCADE
		// taking dependent objects along.
		JDBC.execute("DROP TABLE IF EXISTS sqldb_product_tag, sqldb_tag, sqldb_product, sqldb_category, sqldb_log, sqldb_stock CASCADE;"
				+ " DROP SEQUENCE IF EXISTS sqldb_seq");
	}

	@BeforeEach
	void freshRows() throws Exception {
		createTables();
	}

	@SuppressWarnings("unchecked")
	static <T> T bean(String id) {
		// Unchecked cast to the caller's expected type, so a wrong type fails at the call site
		// with ClassCastException.
		return (T) context.getBean(id);
	}

	static Object[] params(Object... namesAndValues) {
		// Takes alternating names and values, as in params("id", 2, "message", null).
		return QueryExecutorParamsHelper.makeNamedParams(namesAndValues);
	}
}
