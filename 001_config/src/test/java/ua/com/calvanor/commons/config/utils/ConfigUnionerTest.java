/*
 * Runs ConfigUnioner.main on a temporary source folder and checks the files it writes to the
 * target folder. The arguments are the source folder, the target folder and then the file names to
 * build; each target file is merged from the source files named with a prefix and an underscore
 * before that name.
 */
package ua.com.calvanor.commons.config.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.configuration.XMLConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigUnionerTest {

    @TempDir
    Path tmp;

    /**
     * Puts the file under tmp/source, creating the folder on first use, and returns its path.
     */
    private Path write(String name, String text) throws Exception {
        Path file = tmp.resolve("source").resolve(name);
        Files.createDirectories(file.getParent());
        return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void joinsThePrefixedFilesOfEachName() throws Exception {
        // a_site.xml and b_site.xml both feed site.xml, giving "one" and "two"; the plain site.xml
        // has no prefix and is not read, so "not" is absent.
        write("a_site.xml", "<configuration>\n<one>1</one>\n</configuration>");
        write("b_site.xml", "<configuration>\n<two>2</two>\n</configuration>");
        write("a_mail.xml", "<configuration><host>localhost</host></configuration>");
        write("site.xml", "<configuration><not>prefixed</not></configuration>");
        Files.createDirectories(tmp.resolve("target"));

        ConfigUnioner.main(new String[] {tmp.resolve("source").toString(), tmp.resolve("target").toString(), "site.xml", "mail.xml"});

        XMLConfiguration site = new XMLConfiguration(tmp.resolve("target/site.xml").toFile());
        assertEquals("1", site.getString("one"));
        assertEquals("2", site.getString("two"));
        assertFalse(site.containsKey("not"));
        assertEquals("localhost", new XMLConfiguration(tmp.resolve("target/mail.xml").toFile()).getString("host"));
    }

    @Test
    void wrongArgumentsAndFilesAreErrors() throws Exception {
        // Two arguments are too few, and a source whose root is not configuration ends in a
        // RuntimeException.
        assertThrows(Exception.class, () -> ConfigUnioner.main(new String[] {"a", "b"}));
        write("a_bad.xml", "<other/>");
        assertThrows(RuntimeException.class, () -> ConfigUnioner.main(
                new String[] {tmp.resolve("source").toString(), tmp.toString(), "bad.xml"}));
    }
}
