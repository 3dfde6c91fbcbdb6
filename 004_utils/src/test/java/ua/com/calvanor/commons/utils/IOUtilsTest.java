/*
 * Tests for IOUtils file operations in a temporary directory: writing, reading, copying, moving,
 * listing, finding and deleting files. It also covers building unique and portable file names and
 * extracting names, extensions and MIME types.
 */
package ua.com.calvanor.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOUtilsTest {

	@TempDir
	Path tmp;

	@Test
	void filesAndFoldersAreWrittenCopiedMovedAndDeleted() throws Exception {
		String dir = tmp.toString();
		String a = IOUtils.concatPath(dir, "src", "a.txt");
		new File(a).getParentFile().mkdirs();
		IOUtils.write(a, "привет");
		// The one-line text comes back with a trailing newline.
		assertEquals("привет\n", IOUtils.read(a));

		// The target copy/inner does not exist yet and is created by the copy.
		IOUtils.copyDirectory(new File(dir, "src"), new File(dir, "copy/inner"));
		assertEquals("привет\n", IOUtils.read(IOUtils.concatPath(dir, "copy/inner/a.txt")));
		IOUtils.moveFile(a, IOUtils.concatPath(dir, "src", "b.txt"));
		assertFalse(new File(a).exists());
		// Listing is recursive, and only src/b.txt and copy/inner/a.txt remain.
		assertEquals(2, IOUtils.makeFileList(dir).size());

		List<String> found = IOUtils.findFileAbsolutePathsInDir(dir, f -> f.getName().startsWith("b"));
		assertEquals(Collections.singletonList(new File(dir, "src/b.txt").getAbsolutePath()), found);
		assertEquals(1, IOUtils.findFilesInDir(dir, f -> f.getName().equals("a.txt")).size());

		assertTrue(IOUtils.delete(new File(dir, "copy")));
		assertFalse(new File(dir, "copy").exists());
	}

	@Test
	void fileNames() throws Exception {
		String dir = tmp.toString();
		assertEquals("x.txt", IOUtils.makeUniqueFileName(dir, "x.txt"));
		IOUtils.write(IOUtils.concatPath(dir, "x.txt"), "1");
		IOUtils.write(IOUtils.concatPath(dir, "x_1.txt"), "2");
		// x.txt and x_1.txt are taken, so the counter moves on to 2, inserted before the
		// extension.
		assertEquals("x_2.txt", IOUtils.makeUniqueFileName(dir, "x.txt"));
		IOUtils.write(IOUtils.concatPath(dir, "README"), "3");
		assertEquals("README_1", IOUtils.makeUniqueFileName(dir, "README"));
		// Surrounding spaces are trimmed and the Cyrillic letters are transliterated.
		assertEquals("Privet_mir.txt", IOUtils.makeUniversalFileName(" Привет_мир.txt "));
		assertEquals("a_b.txt", IOUtils.makeUniversalFileName("a b.txt"));
		assertEquals("file.pdf", IOUtils.extractFileName("/docs/file.pdf"));
		// Both slash and backslash separators are recognised.
		assertEquals("file.pdf", IOUtils.extractFileName("C:\\docs\\file.pdf"));
		assertEquals("pdf", IOUtils.extractFileExtenssion("file.pdf"));
		// A trailing dot gives an empty extension.
		assertEquals("", IOUtils.extractFileExtenssion("file."));
		assertEquals("image/png", IOUtils.getMimeTypeByFileName("a.png"));
		// Unknown extensions fall back to application/octet-stream.
		assertEquals("application/octet-stream", IOUtils.getMimeTypeByFileName("a.unknownext"));
	}
}
