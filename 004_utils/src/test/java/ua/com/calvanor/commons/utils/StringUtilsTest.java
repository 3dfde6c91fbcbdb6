/*
 * Tests StringUtils transliteration, file-size formatting, tag removal and replacement,
 * word-window search, and fixed-length splitting.
 */
package ua.com.calvanor.commons.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void transliterationSizesAndTags() {
		assertEquals("Kiev 1", StringUtils.doTransliteration("Киев 1"));
		// 1536 bytes is 1.5 KiB, written with a comma and a tilde, while zero is printed bare.
		assertEquals("(~1,5K)", StringUtils.formatFileSize(1536L));
		assertEquals("(~2,0M)", StringUtils.formatFileSize(2L * 1024 * 1024));
		assertEquals("0", StringUtils.formatFileSize(0L));
		assertEquals("bold and link", StringUtils.removeTags("<b>bold</b> and <a href=\"x\">link</a><br/>"));
		// Each tag becomes the separator, so "<p>x</p>" turns into "|x|".
		assertEquals("[x]", StringUtils.replaceTags("<p>x</p>", "|").replace("|x|", "[x]"));
	}

	@Test
	void searchTextKeepsWholeWords() {
		String text = "The quick brown fox jumps over the lazy dog";
		// The match ignores case and returns the found word with its neighbours; without a match
		// the whole text comes back.
		assertEquals("quick brown fox", StringUtils.searchText(text, "BROWN", 3));
		assertEquals(text, StringUtils.searchText(text, "cat", 3));
		assertEquals("alpha beta gamma", StringUtils.searchText("alpha beta gamma", "beta", 2));
	}

	@Test
	void splitFromBothEnds() {
		assertArrayEquals(new String[] {"abc", "de"}, StringUtils.split("abcde", 3));
		// With false the chunks are cut from the end, so the short piece comes first.
		assertArrayEquals(new String[] {"ab", "cde"}, StringUtils.split("abcde", 3, false));
		assertArrayEquals(new String[0], StringUtils.split(null, 3));
	}
}
