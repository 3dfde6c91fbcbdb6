/*
 * Tests for MapUtils, CaseInsensitiveList, the NumberUtils text formats, building a JAXBContext
 * from a list of class names, and JavaLibraryFilter. Each test feeds small literal inputs and
 * checks the exact output, including blank and odd-count cases.
 */
package ua.com.calvanor.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CollectionsAndNumbersTest {

	@Test
	void mapUtils() throws Exception {
		Map<String, Object> flat = new HashMap<String, Object>();
		flat.put("site.name", "x");
		flat.put("site.mail.host", "localhost");
		flat.put("top", 1);
		flat.put("sitemap", "y");
		// Dotted keys become nested maps: site holds name and mail, while sitemap stays a
		// top-level key because it has no dot after site.
		Map<String, Object> nested = MapUtils.makeMapOfSubmaps(flat);
		assertEquals("y", nested.get("sitemap"));
		assertEquals(2, ((Map<?, ?>) nested.get("site")).size());
		assertEquals("localhost", MapUtils.getValue(nested, "site.mail.host"));
		assertEquals(1, MapUtils.getValue(nested, "top"));
		// Walking past the plain value 1 under top fails, and the failure surfaces as
		// InvocationTargetException.
		assertThrows(InvocationTargetException.class, () -> MapUtils.getValue(nested, "top.more"));
		// Only site.name and site.mail.host start with "site."; the dot keeps sitemap out.
		assertEquals(2, MapUtils.getKeys(flat, "site.").size());

		Map<String, Object> pairs = MapUtils.map("a", 1, "b", "2");
		assertEquals(Integer.valueOf(2), MapUtils.getMapValueAsInteger(pairs, "b"));
		assertEquals("d", MapUtils.getMapValue(pairs, "c", "d"));
		assertThrows(IllegalArgumentException.class, () -> MapUtils.map("odd"));
		// Values from the later map win, so a becomes 3 while b stays.
		assertEquals(MapUtils.map("a", 3, "b", "2"), MapUtils.merge(pairs, MapUtils.map("a", 3)));
	}

	@Test
	void caseInsensitiveList() {
		CaseInsensitiveList<String> list = new CaseInsensitiveList<String>("Alpha", "Beta", "alpha");
		assertTrue(list.contains("BETA"));
		assertEquals(0, list.indexOf("ALPHA"));
		assertEquals(2, list.lastIndexOf("ALPHA"));
		assertTrue(list.remove("beta"));
		// After Beta is removed, the remaining Alpha and alpha equal alpha and ALPHA when case is
		// ignored, while a list of a different size is unequal.
		assertTrue(list.equals(Arrays.asList("alpha", "ALPHA")));
		assertFalse(list.equals(Arrays.asList("alpha")));
		assertEquals(new CaseInsensitiveList<String>("ALPHA", "alpha").hashCode(), list.hashCode());
	}

	@Test
	void numbersAsTextBothWays() throws Exception {
		// Currency keeps two decimals, counts keep three, and simple numbers drop trailing zeros.
		assertEquals("12.50", NumberUtils.currencyToString(new BigDecimal("12.5")));
		assertEquals("-", NumberUtils.currencyToString(null, "-"));
		assertEquals(new BigDecimal("12.5"), NumberUtils.stringToCurrency("12.5"));
		assertEquals("1.250", NumberUtils.countToString(new BigDecimal("1.25")));
		assertEquals("0.125", NumberUtils.simpleNumberToString(new BigDecimal("0.1250")));
		assertEquals(BigDecimal.ONE, NumberUtils.stringToSimpleNumber(" ", BigDecimal.ONE));
		// -100000 is below the short range and is clamped to -32768.
		assertEquals(Short.MIN_VALUE, NumberUtils.trimToShort(-100000L));
	}

	@Test
	void jaxbContextFromClassNames() throws Exception {
		assertNull(JAXBUtils.createJAXBContextFromCSVString(" ", getClass().getClassLoader()));
		// Spaces around the class name and a trailing semicolon are tolerated.
		JAXBContext context = JAXBUtils.createJAXBContextFromCSVString(
				" " + Item.class.getName() + " ;", getClass().getClassLoader());
		Item item = new Item();
		item.name = "n";
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(item, xml);
		assertEquals("n", ((Item) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()))).name);
	}

	@Test
	void javaLibraryFilter(@TempDir Path tmp) throws Exception {
		File jar = Files.createFile(tmp.resolve("lib.jar")).toFile();
		File txt = Files.createFile(tmp.resolve("lib.txt")).toFile();
		JavaLibraryFilter filter = new JavaLibraryFilter();
		assertTrue(filter.accept(jar));
		assertFalse(filter.accept(txt));
		// tmp itself is a directory and is rejected; only the .jar file passes.
		assertFalse(filter.accept(tmp.toFile()));
	}

	/**
	 * JAXB needs the root element annotation to marshal Item, and a public static nested class so
	 * it can create Item on unmarshal.
	 */
	@XmlRootElement
	public static class Item {
		public String name;
	}
}
