/*
 * Integration tests for JDBCUtils against PostgreSQL, covering typed setters and getters with and
 * without SQL NULL, column lookup by name and label, and arrays of a composite type. Each test
 * creates its own table or type and drops it in a finally block, so a failed assertion leaves
 * nothing behind.
 */
package ua.com.calvanor.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.jupiter.api.Test;

class JDBCUtilsTest {

	static Connection connect() throws Exception {
		return DriverManager.getConnection(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/test"),
				System.getProperty("db.user", "postgres"), System.getProperty("db.password", ""));
	}

	@Test
	void typedValuesGoInAndComeOutOfPostgreSQL() throws Exception {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			st.execute("DROP TABLE IF EXISTS jdbc_utils_test");
			st.execute("CREATE TABLE jdbc_utils_test (name VARCHAR(20), num INTEGER, big BIGINT, price NUMERIC(10,2),"
					+ " flag BOOLEAN, created TIMESTAMP, small BIGINT)");
			try {
				// A fixed instant keeps the timestamp comparison repeatable.
				Date now = new Date(1_700_000_000_000L);
				try (PreparedStatement ps = conn.prepareStatement("INSERT INTO jdbc_utils_test VALUES (?,?,?,?,?,?,?)")) {
					JDBCUtils.setStringValue(ps, 1, "one");
					JDBCUtils.setIntegerValue(ps, 2, 7);
					JDBCUtils.setLongValue(ps, 3, 1L << 40);
					JDBCUtils.setBigDecimalValue(ps, 4, new BigDecimal("12.50"));
					JDBCUtils.setBooleanValue(ps, 5, true);
					JDBCUtils.setTimestampValue(ps, 6, now);
					// 100000 fits in BIGINT but not in a short, which the trimming getter below
					// relies on.
					JDBCUtils.setLongValue(ps, 7, 100000L);
					ps.executeUpdate();
					// The same statement is reused for a second row, with every column except name
					// set to null.
					JDBCUtils.setStringValue(ps, 1, "nulls");
					JDBCUtils.setIntegerValue(ps, 2, null);
					JDBCUtils.setLongValue(ps, 3, null);
					JDBCUtils.setBigDecimalValue(ps, 4, null);
					JDBCUtils.setBooleanValue(ps, 5, null);
					JDBCUtils.setTimestampValue(ps, 6, null);
					JDBCUtils.setLongValue(ps, 7, null);
					ps.executeUpdate();
				}
				// Descending order puts "one" before "nulls", so the fully filled row is read
				// first.
				try (ResultSet rs = st.executeQuery("SELECT name, num AS n, big, price, flag, created, small FROM jdbc_utils_test ORDER BY name DESC")) {
					assertTrue(rs.next());
					// num is aliased as n. Lookup by name finds it from "N", but lookup by alias
					// fails on the case difference unless true is passed.
					assertEquals(2, JDBCUtils.getColumnIndexByColumnName(rs, "N"));
					assertEquals(-1, JDBCUtils.getColumnIndexByColumnAlias(rs, "N"));
					assertEquals(2, JDBCUtils.getColumnIndexByColumnAlias(rs, "N", true));
					assertTrue(JDBCUtils.isContainsColumnLabel(rs, "price"));
					assertFalse(JDBCUtils.isContainsColumnLabel(rs, "missing"));
					assertEquals("one", JDBCUtils.getStringValue(rs, "name"));
					assertEquals(Integer.valueOf(7), JDBCUtils.getIntegerValue(rs, "n"));
					assertEquals(Long.valueOf(1L << 40), JDBCUtils.getLongValue(rs, 3));
					assertEquals(new BigDecimal("12.50"), JDBCUtils.getBigDecimalValue(rs, "price"));
					assertEquals(Boolean.TRUE, JDBCUtils.getBooleanValue(rs, "flag"));
					assertEquals(now.getTime(), JDBCUtils.getDateValue(rs, "created").getTime());
					// 100000 is clamped to Short.MAX_VALUE, 32767.
					assertEquals(Short.MAX_VALUE, JDBCUtils.getShortValueTrimToBorder(rs, "small"));
					assertEquals(Short.valueOf((short) 7), JDBCUtils.getShortValue(rs, 2));
					// The generic getter returns the TIMESTAMP column as java.sql.Timestamp.
					assertEquals(Timestamp.class, JDBCUtils.getColumnValue(rs, 6, null).getClass());
					assertTrue(rs.next());
					// The second row reads back as null, not zero.
					assertNull(JDBCUtils.getIntegerValue(rs, "n"));
					assertNull(JDBCUtils.getDateValue(rs, "created"));
				}
			} finally {
				st.execute("DROP TABLE jdbc_utils_test");
			}
		}
	}

	@Test
	void arrayOfRecords() throws Exception {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			st.execute("DROP TYPE IF EXISTS jdbc_utils_pair");
			// A composite type of two text fields, used as the element type of both arrays.
			st.execute("CREATE TYPE jdbc_utils_pair AS (a TEXT, b TEXT)");
			try (PreparedStatement ps = conn.prepareStatement("SELECT (?::jdbc_utils_pair[])[2].b, (?::jdbc_utils_pair[])[3].b")) {
				// The second pair holds a double quote and a backslash and the third has a null
				// field, which exercises the quoting of array literals.
				String[][] elements = {{"A", "B"}, {"x\"y", "z\\w"}, {"n", null}};
				ps.setArray(1, JDBCUtils.createArrayOf(conn, "jdbc_utils_pair", elements));
				ps.setArray(2, JDBCUtils.createArrayOf(conn, "jdbc_utils_pair", elements));
				try (ResultSet rs = ps.executeQuery()) {
					assertTrue(rs.next());
					// PostgreSQL arrays start at 1, so [2].b is the second pair's field and
					// arrives with its backslash intact, while [3].b stays NULL.
					assertEquals("z\\w", rs.getString(1));
					assertNull(rs.getString(2));
				}
			} finally {
				st.execute("DROP TYPE jdbc_utils_pair");
			}
		}
	}
}
