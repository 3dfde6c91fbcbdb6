/*
 * Checks joins declared on sqldb queries. A joined row fills a property of each result bean
 * (category or extra), a join table collects detail rows into a list (tags), and a join missing an
 * alias or columns fails with its own exception.
 */
package ua.com.calvanor.commons.sqldb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ua.com.calvanor.commons.sqldb.errors.IllegalJoinColumnDeclarationException;
import ua.com.calvanor.commons.sqldb.errors.TableAliasNotDefinedException;

class JoinsTest extends SqlDbTestSupport {

	/**
	 * Runs a list query without params and copies the result into a List so rows can be taken by
	 * index.
	 */
	@SuppressWarnings("unchecked")
	private static List<Product> list(String id) {
		return new ArrayList<Product>((java.util.Collection<Product>) SqlDbTestSupport.<SelectForListQuery<Product>>bean(id).selectForList());
	}

	@Test
	void joinedRowsFillAPropertyOfTheResult() {
		// Rows come ordered by product: Alpha in PHONES with parent id 1 first, Gamma in LAPTOPS
		// last.
		List<Product> products = list("productsWithCategory");
		assertEquals(3, products.size());
		assertEquals("Alpha", products.get(0).getName());
		assertEquals("PHONES", products.get(0).getCategory().getName());
		assertEquals(Integer.valueOf(1), products.get(0).getCategory().getParentId());
		assertEquals("LAPTOPS", products.get(2).getCategory().getName());

		// Here Alpha's category has no parentId, which the join above filled with 1; Gamma is not
		// in PHONES, so its category stays null.
		SelectForObjectQuery<Product> phone = bean("productWithPhoneCategory");
		Product alpha = phone.selectForObject(params("id", 1));
		assertEquals("PHONES", alpha.getCategory().getName());
		assertNull(alpha.getCategory().getParentId());
		assertNull(phone.selectForObject(params("id", 3)).getCategory());

		Product gamma = this.<SelectForObjectQuery<Product>>bean("productByIdWithCategory").selectForObject(params("id", 3));
		assertEquals("LAPTOPS", gamma.getCategory().getName());

		List<Product> stocked = list("productsWithStock"); // joined on two columns: Beta's stock row has another category
		// Beta keeps its row with a null extra, so there are still 3 products.
		assertEquals(5, ((Map<?, ?>) stocked.get(0).getExtra()).get("amount"));
		assertNull(stocked.get(1).getExtra());
		assertEquals(3, stocked.size());
	}

	@Test
	void joinTableCollectsTheDetailRows() {
		// Alpha has one tag, "new", Beta's first tag is "top", and Gamma, with no tags, gets null
		// rather than an empty list.
		List<Product> products = list("productsWithTags");
		assertEquals(3, products.size());
		assertEquals(1, products.get(0).getTags().size());
		assertEquals("new", products.get(0).getTags().get(0).getName());
		assertEquals("top", products.get(1).getTags().get(0).getName());
		assertNull(products.get(2).getTags());
	}

	@Test
	void joinsNeedAliasesAndColumns() {
		assertThrows(TableAliasNotDefinedException.class, () -> list("joinWithoutAlias"));
		assertThrows(IllegalJoinColumnDeclarationException.class, () -> list("joinWithoutColumns"));
	}
}
