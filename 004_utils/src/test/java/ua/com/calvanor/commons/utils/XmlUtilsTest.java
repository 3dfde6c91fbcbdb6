/*
 * Tests for XmlUtils escaping, pretty-printing and XSD validation. The schema requires element a
 * in namespace urn:t holding one integer element b.
 */
package ua.com.calvanor.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class XmlUtilsTest {

	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t' elementFormDefault='qualified'>"
			+ "<xs:element name='a'><xs:complexType><xs:sequence><xs:element name='b' type='xs:int'/></xs:sequence></xs:complexType></xs:element>"
			+ "</xs:schema>";

	@Test
	void escape() {
		// With false, apostrophes are left alone; true also escapes apostrophes and double quotes.
		assertEquals("a &lt;b&gt; &amp; 'c'", XmlUtils.escapeString("a <b> & 'c'", false));
		assertEquals("&apos;&quot;", XmlUtils.escapeString("'\"", true));
	}

	@Test
	void prettyPrint() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlUtils.format(new InputSource(new StringReader("<a x=\"1&amp;\"><b>1 &lt; 2</b><c/></a>")), out);
		String[] lines = out.toString("UTF-8").split("\\r?\\n");
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", lines[0]);
		// Entities survive formatting: the attribute keeps &amp; and the text keeps &lt;.
		assertEquals("<a x=\"1&amp;\">", lines[1]);
		assertEquals("<b>1 &lt; 2</b>", lines[2].trim());
		assertEquals("</a>", lines[lines.length - 1]);

		out.reset();
		XmlUtils.format(new InputSource(new StringReader("<p>Hello <b>world</b>!</p>")), out);
		// With mixed content, the inline b element goes on its own line indented by four spaces.
		// The declaration line is split off and carriage returns are removed before comparing.
		assertEquals("<p>Hello \n    <b>world</b>!\n</p>", out.toString("UTF-8").split("\\r?\\n", 2)[1].replace("\r", ""));
	}

	@Test
	void schemaValidation(@TempDir Path tmp) throws Exception {
		File xsd = tmp.resolve("t.xsd").toFile();
		Files.write(xsd.toPath(), XSD.getBytes(StandardCharsets.UTF_8));
		XmlUtils.validateXMLWithSchema(stream("<a xmlns='urn:t'><b>1</b></a>"), xsd.toURI().toURL());
		// A document with no namespace validates when urn:t is passed explicitly.
		XmlUtils.validateXMLWithSchema(stream("<a><b>1</b></a>"), xsd.toURI().toURL(), "urn:t");
		// x is not an int, so validation fails.
		assertThrows(SAXException.class,
				() -> XmlUtils.validateXMLWithSchema(stream("<a xmlns='urn:t'><b>x</b></a>"), xsd.toURI().toURL()));
	}

	private static ByteArrayInputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}
}
