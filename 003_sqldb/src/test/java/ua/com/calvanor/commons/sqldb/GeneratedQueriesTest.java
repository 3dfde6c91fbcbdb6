/*
 * Tests sqldb query beans whose work is generated: SQL built by scripts from the params, uuid,
 * date and sequence generators, script and Runnable executors, views created when a context
 * starts, and templates registered at runtime. Beans come from SqlDbTestSupport.bean over the
 * fixture products Alpha, Beta and Gamma, and database state is checked directly through JDBC.
 */
package ua.com.calvanor.commons.sqldb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

import ua.com.calvanor.commons.sqldb.impl.executors.CreateViewExecutor;

class GeneratedQueriesTest extends SqlDbTestSupport {

	@Test
	@SuppressWarnings("unchecked")
	void dynamicQueriesAreBuiltByScriptsFromTheParams() {
		// With min null the condition is left out and all 3 products count; min 200 leaves 2, and
		// desc true gives the names in descending order.
		SelectForObjectQuery<Object> count = bean("dynamicCount");
		assertEquals(3L, count.selectForObject(params("min", null)));
		assertEquals(2L, count.selectForObject(params("min", new BigDecimal("200"))));
		assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"),
				new ArrayList<Object>(this.<SelectForListQuery<Object>>bean("dynamicNames").selectForList(params("desc", true))));

		// With id null the query matches by name instead, so "Gamma" gives id 3.
		SelectForObjectQuery<Product> product = bean("dynamicProduct");
		assertEquals("Beta", product.selectForObject(params("id", 2)).getName());
		assertEquals(Integer.valueOf(3), product.selectForObject(params("id", null, "name", "Gamma")).getId());

		// A null category lists all three products; category 2 gives Alpha then Beta.
		SelectForListQuery<Product> products = bean("dynamicProducts");
		assertEquals(3, products.selectForList(params("category", null)).size());
		List<Product> phones = new ArrayList<Product>((Collection<Product>) products.selectForList(params("category", 2)));
		assertEquals(Arrays.asList("Alpha", "Beta"), Arrays.asList(phones.get(0).getName(), phones.get(1).getName()));
	}

	@Test
	void generatorsGiveNewValues() {
		SelectForObjectQuery<String> uuid = bean("uuid");
		assertNotEquals(uuid.selectForObject(), uuid.selectForObject());
		assertTrue(this.<SelectForObjectQuery<Date>>bean("now").selectForObject() instanceof Date);
		assertNull(this.<SelectForObjectQuery<Object>>bean("nothing").selectForObject());

		// Each call returns the next value, so the second call gives first + 1.
		SelectForObjectQuery<Long> sequence = bean("sequence");
		long first = sequence.selectForObject();
		assertEquals(first + 1, (long) sequence.selectForObject());

		// Values come in blocks of ten starting at a multiple of 10: base to base + 9 from one
		// block, and base + 10 opens the next. Both beans draw on sqldb_seq, the plain one moving
		// it to first + 1 and the cached one once per block, which gives first + 3.
		SelectForObjectQuery<Long> cached = bean("cachedSequence");
		long base = cached.selectForObject();
		assertEquals(0, base % 10);
		for (int i = 1; i < 10; i++) {
			assertEquals(base + i, (long) cached.selectForObject());
		}
		assertEquals(base + 10, (long) cached.selectForObject());
		assertEquals(first + 3, JDBC.queryForObject("SELECT last_value FROM sqldb_seq", Long.class).longValue());
	}

	@Test
	void scriptsAndRunnablesAreExecuted() {
		// The sum script gives 2 + 3 = 5, and the collect script appends "done" to the list passed
		// in.
		assertEquals(5, this.<SelectForObjectQuery<Object>>bean("sum").selectForObject(params("a", 2, "b", 3)));
		List<String> list = new ArrayList<String>();
		this.<ExecuteQuery>bean("collect").execute(params("list", list, "value", "done"));
		assertEquals(Arrays.asList("done"), list);
		// The counter is static and shared, so the test reads it before the run and expects one
		// more after.
		int runs = CountingRunnable.RUNS.get();
		this.<ExecuteQuery>bean("runCounter").execute();
		assertEquals(runs + 1, CountingRunnable.RUNS.get());
	}

	@Test
	void viewsExistOnceTheContextHasStarted() {
		// Starting this context creates the views: the cheap-name view lists Alpha and Beta, and
		// sqldb_temporary no longer exists. Creating cheapProductNames again fails, and creating
		// cheapProducts again leaves no sqldb_cheap_name view.
		try (GenericXmlApplicationContext views = new GenericXmlApplicationContext("classpath:sqldb-view-context.xml")) {
			assertEquals(Arrays.asList("Alpha", "Beta"), JDBC.queryForList("SELECT name FROM sqldb_cheap_name ORDER BY name", String.class));
			assertEquals(0, JDBC.queryForObject("SELECT count(*) FROM pg_views WHERE viewname = 'sqldb_temporary'", Integer.class));
			assertThrows(Exception.class, () -> views.getBean("cheapProductNames", CreateViewExecutor.class).createView());
			views.getBean("cheapProducts", CreateViewExecutor.class).createView();
			assertEquals(0, JDBC.queryForObject("SELECT count(*) FROM pg_views WHERE viewname = 'sqldb_cheap_name'", Integer.class));
		} finally {
			// Dropping with CASCADE also removes any view built on sqldb_cheap_product, so later
			// tests do not meet these views.
			JDBC.execute("DROP VIEW IF EXISTS sqldb_cheap_product CASCADE");
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void templatesAndInheritedTags() {
		// The template turns the query's table alias into a price condition; only Beta and Gamma
		// cost more than 200. It is unregistered in finally because the templates manager is a
		// singleton.
		QueryTemplatesManager.getInstance().registerTemplate(new QueryTemplate() {
			@Override
			public String getTemplateId() {
				return "expensive";
			}

			@Override
			public String applyTemplate(QueryTemplateParams args) {
				return args.getMetadata().getTableAlias() + ".price > 200";
			}
		});
		try {
			assertEquals(Arrays.asList("Beta", "Gamma"),
					new ArrayList<Object>(this.<SelectForListQuery<Object>>bean("expensiveProductNames").selectForList()));
		} finally {
			QueryTemplatesManager.getInstance().unregisterTemplate("expensive");
		}
		// A query defined through a parent tag still loads Gamma by id 3.
		assertEquals("Gamma", this.<SelectForObjectQuery<Product>>bean("inheritedProduct").selectForObject(params("id", 3)).getName());

		// Category and tags are joined in one query, so Alpha arrives with category PHONES and two
		// tags.
		List<Product> products = new ArrayList<Product>((Collection<Product>) this.<SelectForListQuery<Product>>bean("productsWithCategoryAndTags").selectForList());
		assertEquals(3, products.size());
		assertEquals("PHONES", products.get(0).getCategory().getName());
		assertEquals(2, products.get(0).getTags().size());

		Product withCode = this.<SelectForObjectQuery<Product>>bean("productCode").selectForObject(params("id", 2));
		assertEquals("Beta", withCode.getName());
		assertEquals("b2", withCode.getCode());
	}
}
