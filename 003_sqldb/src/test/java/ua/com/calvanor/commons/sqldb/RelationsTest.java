/*
 * Integration tests for query beans from the sqldb XML context: relations that build a tree from
 * flat rows, run statements before and after a query, read properties from later parameters and
 * handle each row. Side effects are checked through sqldb_log, which is refilled before every
 * test.
 */
package ua.com.calvanor.commons.sqldb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RelationsTest extends SqlDbTestSupport {

	private static List<String> log() {
		// Reads back what the logging relations wrote, showing whether and how often they ran.
		return JDBC.queryForList("SELECT message FROM sqldb_log", String.class);
	}

	@Test
	@SuppressWarnings("unchecked")
	void hierarchyIsReturnedAsATree() {
		// Flat category rows come back nested: one root with two children, the first PHONES with
		// SMART below it.
		List<Category> roots = new ArrayList<Category>((Collection<Category>) this.<SelectForListQuery<Category>>bean("categoryTree").selectForList());
		assertEquals(1, roots.size());
		Category root = roots.get(0);
		assertEquals("ROOT", root.getName());
		assertEquals(2, root.getChildren().size());
		assertEquals("PHONES", root.getChildren().get(0).getName());
		assertEquals("SMART", root.getChildren().get(0).getChildren().get(0).getName());
		// The same bean also works as a single-object query and returns the root.
		assertEquals("ROOT", this.<SelectForObjectQuery<Category>>bean("categoryTree").selectForObject().getName());
	}

	@Test
	@SuppressWarnings("unchecked")
	void relationsRunBeforeAndAfterTheQuery() {
		SelectForObjectQuery<Category> query = bean("categoryWithProducts");
		Category phones = query.selectForObject(params("id", 2, "message", "before"));
		assertEquals(Arrays.asList("before"), log());
		// Children are typed as Category yet hold Product rows here, hence the casts through raw
		// types.
		assertEquals(2, ((List<Object>) (List<?>) phones.getChildren()).size());
		assertEquals("Alpha", ((Product) (Object) phones.getChildren().get(0)).getName());
		// A null message leaves the log at one row, so the logging relation writes nothing for
		// null.
		query.selectForObject(params("id", 3, "message", null));
		assertEquals(1, log().size());
	}

	@Test
	@SuppressWarnings("unchecked")
	void relationsTakeTheirPropertiesFromLaterParametersAndReferLaterBeans() {
		Tag phones = new Tag();
		phones.setId(2);
		Map<String, Object> found = new HashMap<String, Object>();
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("filter", Collections.singletonMap("message", "later"));
		input.put("found", found);
		// Tag supplies id 2, the map supplies filter.message, and the results land in
		// input.products and found.children.
		Category category = this.<SelectForObjectQuery<Category>>bean("categoryFromLaterParams").selectForObject(new Object[] {phones, input});
		assertEquals("PHONES", category.getName());
		assertEquals(Arrays.asList("later"), log());
		assertEquals(2, ((Collection<Object>) input.get("products")).size());
		assertEquals(2, ((Collection<Object>) found.get("children")).size());
	}

	@Test
	void relationsRunAfterEachRowAndTransformTheResult() {
		this.<SelectForListQuery<Product>>bean("productsLogged").selectForList();
		// One log entry per row, in row order.
		assertEquals(Arrays.asList("row 1", "row 2", "row 3"), log());

		Collection<?> tags = this.<SelectForListQuery<Object>>bean("productMapsAsBeans").selectForList();
		assertTrue(tags.iterator().next() instanceof Tag);
		assertEquals("Alpha", ((Tag) tags.iterator().next()).getName());

		this.<SelectForListQuery<Object>>bean("productMapsAsBeansLogged").selectForList();
		// The fourth entry, after the three row entries, comes from the merged post-processing.
		assertEquals(Arrays.asList("merged"), log().subList(3, 4));
	}
}
