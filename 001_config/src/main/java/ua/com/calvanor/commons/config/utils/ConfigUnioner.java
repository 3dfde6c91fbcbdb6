/*
 * Merges configuration fragments from the command line. The arguments are a source directory, a
 * target directory and one or more target file names. For each name, every source entry whose name
 * ends in "_" plus that name is merged into the target file with that name. The first fragment is
 * copied whole. Each later fragment has its text after "<configuration>" spliced in at the
 * target's first "</configuration>". Fragments follow the order that File.list() returns, and the
 * Java docs do not fix that order.
 */
package ua.com.calvanor.commons.config.utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.ArrayUtils;

import ua.com.calvanor.commons.utils.IOUtils;

public final class ConfigUnioner {

	private ConfigUnioner () {  }

	public static void main(String[] args) throws Exception {
		// A source directory, a target directory and at least one target file name are needed.
		if (args.length < 3) {
			throw new Exception("Arguments string is not valid!");
		}
		final String sourceDir = args[0].trim(); //source-config-files
		final String targetDir = args[1].trim(); //target-config-files

		String[] files = (String[])ArrayUtils.subarray(args, 2, args.length);

		new ConfigUnioner().run(sourceDir, targetDir, files);
	}

	private void run(String sourceDir, String targetDir, String[] files) throws Exception {
		for (int i = 0; i < files.length; i++) {
			String target = files[i];
			File source = new File(sourceDir);

			if (source.exists() && source.isDirectory()) {
				String[] fs = source.list();
				if (fs != null) {
					for (String file : fs) {
						// For target "app.xml", "db_app.xml" matches but "app.xml" itself does
						// not.
						if (file.endsWith("_" + target)) {
							append(targetDir + "/" + target, sourceDir + "/" + file);
						}
					}
				}
			}
		}
	}

	// Copies the source config into the target, or appends its body before the target's closing tag
	private void append(String targetFile, String sourceFile) throws UnsupportedEncodingException, IOException {
		if (new File(sourceFile).exists()) {
			String value = IOUtils.read(sourceFile);

			if (value != null) {
				value = value.trim();
				if (!"".equals(value)) {
					// The index is measured in the trimmed text, which is also the text sliced
					// below.
					int index = value.indexOf("<configuration>");
					if (index < 0) {
						throw new RuntimeException("Could not parse source config file with name '" + sourceFile + "'! " +
								"May be this file has wrong format!");
					}

					if (!new File(targetFile).exists()) {
						// The first fragment is written as it is, with any prolog and its own
						// closing tag.
						IOUtils.write(targetFile, value);
					} else {
						// The remaining text keeps the fragment's closing tag, which becomes the
						// target's new end: "<configuration><a/></configuration>" merged with
						// "<configuration><b/></configuration>" gives
						// "<configuration><a/><b/></configuration>".
						String str = value.substring(index + "<configuration>".length());
						if (str != null) {
							String dest = IOUtils.read(targetFile);
							int indexDest = dest.indexOf("</configuration>");
							if (indexDest < 0) {
								throw new RuntimeException("Could not parse target config file with name '" +
										targetFile + "'! " + "May be this file has wrong format!");
							}

							// Anything in the target after its first closing tag is dropped.
							String begin = dest.substring(0, indexDest);
							IOUtils.write(targetFile, begin + str);
						}
					}
				}
			}
		}
	}
}
