/*
 * Accepts only existing regular files whose path ends in one of a set of extensions, by default
 * jar or zip, compared case-sensitively against the text after the last dot.
 */
package ua.com.calvanor.commons.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JavaLibraryFilter implements FileFilter {

	public static final List<String> DEFAULT_ALLOWED_EXTENSIONS = Arrays.asList("jar", "zip");

	private List<String> allowedExtensions = Collections.unmodifiableList(DEFAULT_ALLOWED_EXTENSIONS);

	@Override
	public boolean accept(File file) {
		if (file != null && file.isFile()) {
			String name = file.getPath();
			int index = name.lastIndexOf('.');
			// The dot must exist and must not be the last character, so "lib." is rejected, and
			// "a/lib.JAR" fails because "JAR" differs from "jar".
			if (index >= 0 && index + 1 < name.length()) {
				String ext = name.substring(index + 1, name.length());
				return allowedExtensions.contains(ext);
			}
		}
		return false;
	}

	public List<String> getAllowedExtensions() {
		return allowedExtensions;
	}

	public void setAllowedExtensions(List<String> allowedExtensions) {
		this.allowedExtensions = allowedExtensions;
	}

}
