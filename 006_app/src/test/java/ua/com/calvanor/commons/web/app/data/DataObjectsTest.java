/*
 * Checks the data object base classes, the pager and the DB service helpers through small
 * subclasses. Item and Page add little or nothing of their own. They show that cloneDataObject
 * copies inherited and subclass fields, that equality goes by uuid, and that JAXB writes and reads
 * the inherited properties. Pager holds the numbers 1 to count, three per page, and walks the
 * pages with the select methods. Service only exposes the protected makeNamedParams.
 */
package ua.com.calvanor.commons.web.app.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;

import ua.com.calvanor.commons.web.app.actions.AbstractPagedFormAction;
import ua.com.calvanor.commons.web.app.services.AbstractDBService;

class DataObjectsTest {

	@XmlRootElement(name = "item")
	public static class Item extends AbstractPriceNamedDataObject<Item> {
		private static final long serialVersionUID = 1L;
		private String size;

		public String getSize() { return size; }
		public void setSize(String size) { this.size = size; }
	}

	public static class Page extends AbstractWebPage<Page> {
		private static final long serialVersionUID = 1L;
	}

	static class Pager extends AbstractPagedFormAction<Integer> {
		private static final long serialVersionUID = 1L;
		private final List<Integer> items;

		Pager(int count) {
			items = new ArrayList<Integer>();
			for (int i = 1; i <= count; i++) {
				items.add(i);
			}
			// Runs only after the list is filled.
			resetPager();
		}

		@Override
		public List<Integer> getAllItems() {
			return items;
		}

		@Override
		public int getItemsCountPerPage() {
			// Three per page: 7 items give ceil(7/3) = 3 pages, with only 7 on the last page.
			return 3;
		}
	}

	static class Service extends AbstractDBService {
		Object[] byName(String name) {
			return makeNamedParams("name", name);
		}
	}

	@Test
	void clonesKeepEveryFieldAndEqualityIsByUuid() throws Exception {
		Item item = new Item();
		item.setUuid("u1");
		item.setActive(false);
		item.setOrder(7);
		item.setName("Tea");
		item.setPriceString("12.5");
		item.setPropertyValue("colour", "green");
		item.setSize("XL");
		Item copy = item.cloneDataObject();
		assertEquals("XL", copy.getSize());
		// Properties set through setPropertyValue must not show up as a propertyNames key.
		assertFalse(item.keySet().contains("propertyNames"));
		assertEquals("u1", copy.getUuid());
		assertFalse(copy.isActive());
		assertEquals(7, copy.getOrder());
		assertEquals("Tea", copy.getName());
		assertEquals(new BigDecimal("12.5"), copy.getPrice());
		// The price 12.5 is shown with two decimals as "12.50", while the friendly string keeps
		// "12.5".
		assertEquals("12.50", copy.getPriceString());
		assertEquals("12.5", copy.getFriendlyPriceString());
		assertEquals("green", copy.getPropertyValue("colour"));
		// The copy equals the original until its uuid changes, so equality depends on the uuid.
		assertEquals(item, copy);
		copy.setUuid("u2");
		assertNotEquals(item, copy);

		Page page = new Page();
		page.setUuid("p");
		page.setFriendlyPageName("about");
		page.setMetaTitle("About");
		page.setMetaKeywords("k");
		page.setMetaDescription("d");
		page.setPublished(true);
		Page pageCopy = page.cloneDataObject();
		assertEquals(Arrays.asList("p", "about", "About", "k", "d", true), Arrays.asList(pageCopy.getUuid(), pageCopy.getFriendlyPageName(),
				pageCopy.getMetaTitle(), pageCopy.getMetaKeywords(), pageCopy.getMetaDescription(), pageCopy.isPublished()));
	}

	@Test
	void subclassesAreMarshalledByJaxb() throws Exception {
		Item item = new Item();
		item.setUuid("u1");
		item.setName("Tea");
		item.setPrice(new BigDecimal("3"));
		JAXBContext context = JAXBContext.newInstance(Item.class);
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(item, xml);
		assertTrue(xml.toString().contains("<uuid>u1</uuid>"), xml.toString());
		assertTrue(xml.toString().contains("<name>Tea</name>"), xml.toString());
		// The price 3 is written as 3.00 and read back as 3.00. BigDecimal.equals compares scale,
		// so the expected value must be 3.00, not 3.
		assertTrue(xml.toString().contains("<price>3.00</price>"), xml.toString());
		Item read = (Item) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
		assertEquals("Tea", read.getName());
		assertEquals(new BigDecimal("3.00"), read.getPrice());
	}

	@Test
	void pagerWalksThePages() {
		Pager pager = new Pager(7);
		assertEquals(3, pager.getPagesCount());
		assertEquals(Arrays.asList(1, 2, 3), pager.getPageNumbers());
		assertEquals(Arrays.asList(1, 2, 3), pager.getCurrentPageItems());
		pager.selectNext();
		assertEquals(Arrays.asList(4, 5, 6), pager.getCurrentPageItems());
		pager.selectLast();
		assertEquals(Arrays.asList(7), pager.getCurrentPageItems());
		// Moving past the last page leaves page 3, and moving before the first leaves page 1.
		pager.selectNext();
		assertEquals(3, pager.getCurrentPageNum());
		pager.selectPrev();
		assertEquals(2, pager.getCurrentPageNum());
		pager.selectFirst();
		pager.selectPrev();
		assertEquals(1, pager.getCurrentPageNum());
		// An out-of-range page number leaves the current page unchanged.
		pager.selectPage(9);
		assertEquals(1, pager.getCurrentPageNum());
		// An empty list still reports a single page numbered 1.
		assertEquals(Arrays.asList(1), new Pager(0).getPageNumbers());
		assertEquals(Arrays.asList(1, 2), new Pager(2).getCurrentPageItems());

		@SuppressWarnings("unchecked")
		Map<String, Object> params = (Map<String, Object>) new Service().byName("x")[0];
		assertEquals("x", params.get("name"));
		assertArrayEquals(new Object[0], AbstractDBService.makeEmptyParam());
	}
}
