/*
 * Tests sqldb queries mapped through table metadata against the fixture products. It covers
 * insert, update and delete beans, selects into Product beans or Maps, the handling of unknown
 * columns, a broken template, and the parameter source that reads nested bean paths. Its changes
 * to sqldb_product are checked directly through JDBC.
 */
package ua.com.calvanor.commons.sqldb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ua.com.calvanor.commons.sqldb.errors.UnknownColumnException;
import ua.com.calvanor.commons.sqldb.impl.ObjectsSqlParameterSource;

class QueriesTest extends SqlDbTestSupport {

	@Test
	void metadataQueriesChangeRows() {
		// Product 10 is inserted with code "d4", which is stored as "D4", and created is filled
		// although the bean has no such field.
		Product product = new Product();
		product.setId(10);
		product.setName("Delta");
		product.setPrice(new BigDecimal("5.00"));
		product.setCategoryId(3);
		product.setCode("d4");
		this.<ExecuteQuery>bean("insertProduct").execute(new Object[] {product});
		assertEquals("D4", JDBC.queryForObject("SELECT code FROM sqldb_product WHERE id = 10", String.class));
		assertEquals(Boolean.TRUE, JDBC.queryForObject("SELECT created IS NOT NULL FROM sqldb_product WHERE id = 10", Boolean.class));

		product.setName("Delta 2");
		this.<ExecuteQuery>bean("updateProduct").execute(new Object[] {product});
		assertEquals("Delta 2", JDBC.queryForObject("SELECT name FROM sqldb_product WHERE id = 10", String.class));

		// Renames both products of category 2, Alpha and Beta, to "Phone".
		this.<ExecuteQuery>bean("renameProducts").execute(params("name", "Phone", "categoryId", 2));
		assertEquals(2, JDBC.queryForObject("SELECT count(*) FROM sqldb_product WHERE name = 'Phone'", Integer.class));

		// After product 10 and all products cheaper than 300 are deleted, only Gamma (id 3) is
		// left; renameProducts without categoryId throws.
		this.<ExecuteQuery>bean("deleteProduct").execute(params("id", 10));
		this.<ExecuteQuery>bean("deleteCheapProducts").execute(params("price", new BigDecimal("300")));
		assertEquals(Arrays.asList(3), JDBC.queryForList("SELECT id FROM sqldb_product", Integer.class));
		assertThrows(RuntimeException.class, () -> this.<ExecuteQuery>bean("renameProducts").execute(params("name", "x")));
	}

	@Test
	@SuppressWarnings("unchecked")
	void rowsAreMappedThroughTheMetadata() {
		// The price keeps its scale, 250.50, and a name with no row gives null rather than an
		// error.
		Product beta = this.<SelectForObjectQuery<Product>>bean("productByName").selectForObject(params("name", "Beta"));
		assertEquals(Integer.valueOf(2), beta.getId());
		assertEquals(new BigDecimal("250.50"), beta.getPrice());
		assertEquals("b2", beta.getCode());
		assertNull(this.<SelectForObjectQuery<Product>>bean("productByName").selectForObject(params("name", "None")));

		Product byId = this.<SelectForObjectQuery<Product>>bean("productById").selectForObject(params("id", 3));
		assertEquals("Gamma", byId.getName());
		assertEquals(Integer.valueOf(3), byId.getCategoryId());
		// nameLength is filled from a computed column: "Alpha" gives 5.
		Product withLength = this.<SelectForObjectQuery<Product>>bean("productWithNameLength").selectForObject(params("id", 1));
		assertEquals("Alpha", withLength.getName());
		assertEquals(Integer.valueOf(5), withLength.getNameLength());

		// minPrice 150 leaves 2 rows with Beta first; its code is null in these rows although
		// Beta's code is "b2".
		List<Product> list = new ArrayList<Product>((Collection<Product>) this.<SelectForListQuery<Product>>bean("products")
				.selectForList(params("minPrice", 150)));
		assertEquals(2, list.size());
		assertEquals("Beta", list.get(0).getName());
		assertNull(list.get(0).getCode());

		// Categories come back as Maps in a LinkedList, ROOT first with a null parentId.
		Collection<Object> categories = (Collection<Object>) this.<SelectForListQuery<Object>>bean("categories").selectForList();
		assertTrue(categories instanceof LinkedList);
		Map<String, Object> root = (Map<String, Object>) categories.iterator().next();
		assertEquals("ROOT", root.get("name"));
		assertNull(root.get("parentId"));

		// An unknown column fails unless the query ignores it; mapped into a Map, it is kept under
		// its own name with value 1.
		assertThrows(UnknownColumnException.class, () -> this.<SelectForListQuery<Product>>bean("productsWithUnknownColumn").selectForList());
		assertEquals(3, this.<SelectForListQuery<Product>>bean("productsIgnoringUnknownColumn").selectForList().size());
		Map<String, Object> map = (Map<String, Object>) this.<SelectForListQuery<Object>>bean("productMapsWithUnknownColumn")
				.selectForList().iterator().next();
		assertEquals(1, map.get("unknown"));

		// No rows give an empty collection, and the prototype query copies its preset extra, "from
		// prototype", into the result.
		assertTrue(this.<SelectForListQuery<Object>>bean("noProducts").selectForList().isEmpty());
		Product copy = this.<SelectForObjectQuery<Product>>bean("productFromPrototype").selectForObject(params("id", 1));
		assertEquals("Alpha", copy.getName());
		assertEquals("from prototype", copy.getExtra());
	}

	@Test
	void brokenTemplatesAndNestedParamTypes() {
		// Both calls fail with the same exception class, so the second use gives the same error as
		// the first.
		ExecuteQuery broken = bean("brokenTemplate");
		Class<?> failure = assertThrows(RuntimeException.class, () -> broken.execute(null)).getClass();
		assertEquals(failure, assertThrows(RuntimeException.class, () -> broken.execute(null)).getClass());

		// The path "product.price" resolves through the Map into the Product: the value is null,
		// but the type is DECIMAL, taken from the BigDecimal field.
		ObjectsSqlParameterSource source = new ObjectsSqlParameterSource(new Object[] {Collections.singletonMap("product", new Product())}, false);
		assertNull(source.getValue("product.price"));
		assertEquals(Types.DECIMAL, source.getSqlType("product.price"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void simpleValuesColumnsAndRows() {
		// The count comes as Long 3; productRow for id 2 ends in SQLDBEngineException, while
		// productMap for the same id gives a Map keyed "NAME".
		assertEquals(3L, this.<SelectForObjectQuery<Object>>bean("productCount").selectForObject());
		assertThrows(SQLDBEngineException.class, () -> this.<SelectForObjectQuery<Object>>bean("productRow").selectForObject(params("id", 2)));
		Map<String, Object> row = (Map<String, Object>) this.<SelectForObjectQuery<Object>>bean("productMap").selectForObject(params("id", 2));
		assertEquals("Beta", row.get("NAME"));
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), new ArrayList<Object>(this.<SelectForListQuery<Object>>bean("productNames").selectForList()));
		// Each row Map is keyed by lower-case column names, with id 1 first and 3 rows in all.
		Collection<Object> rows = (Collection<Object>) this.<SelectForListQuery<Object>>bean("productRows").selectForList();
		assertEquals(1, ((Map<String, Object>) rows.iterator().next()).get("id"));
		assertEquals(3, rows.size());
	}
}
