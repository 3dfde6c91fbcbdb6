/*
 * Checks ConfigurationManager over a mix of file providers and classpath holders. Reads fall
 * through the holders in list order, writes go to a provider that can take the key, and changes
 * are saved or cancelled and reported through "changed" property events. ConfigurationManager
 * keeps a static instance, so the reflection reset is needed after each test, and inside tests
 * that build a second manager, before another manager can be constructed.
 */
package ua.com.calvanor.commons.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.GenericXmlApplicationContext;

import ua.com.calvanor.commons.config.impl.ClasspathConfigurationHolderImpl;
import ua.com.calvanor.commons.config.impl.FileConfigurationProviderImpl;

class ConfigurationManagerTest {

    /**
     * Holds only site.name, site.mail.host, two langs and the top-level "only" key, so reads of
     * site.port, site.ratio or site.big must come from the classpath holder listed after the file.
     */
    private static final String FILE_CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configuration>\n"
            + "  <site><name>File site</name><mail><host>localhost</host></mail>"
            + "<langs><lang>uk</lang><lang>de</lang></langs></site>\n"
            + "  <only>yes</only>\n</configuration>\n";

    /**
     * JUnit gives each test a fresh directory, so every site.xml written there starts again from
     * FILE_CONFIG.
     */
    @TempDir
    Path tmp;

    /**
     * Clears the static instance by reflection; otherwise the constructor in the next test throws
     * IllegalStateException, as the Spring test shows for a second manager.
     */
    @AfterEach
    void dropManager() throws Exception {
        Field instance = ConfigurationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Writes FILE_CONFIG as UTF-8 to site.xml and returns the path string that
     * FileConfigurationProviderImpl takes.
     */
    private String writeFileConfig() throws Exception {
        Path file = tmp.resolve("site.xml");
        Files.write(file, FILE_CONFIG.getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }

    /**
     * The holders keep the order given here, and that order decides which holder answers a key
     * first.
     */
    private ConfigurationManager manager(ConfigurationHolder... holders) {
        return new ConfigurationManager(new ArrayList<ConfigurationHolder>(Arrays.asList(holders)));
    }

    @Test
    @SuppressWarnings("unchecked")
    void readsTypedValuesListsAndMapsFromTheFirstHolderThatHasThem() throws Exception {
        // The file provider comes first, so "File site" wins over the classpath name, while keys
        // absent from the file fall through to the classpath holder.
        ConfigurationManager cm = manager(new FileConfigurationProviderImpl(writeFileConfig()),
                new ClasspathConfigurationHolderImpl("/config/site.xml"));

        assertEquals("File site", cm.getString("site.name"));
        // A key that no holder has yields the given default, or null from getProperty when no
        // default is given.
        assertEquals("dflt", cm.getString("site.none", "dflt"));
        assertEquals(Integer.valueOf(8080), cm.getInteger("site.port"));
        assertEquals(Integer.valueOf(1), cm.getInteger("site.none", 1));
        // The same stored 8080 reads as Integer or Long, and 1.5 reads as Double, Float or
        // BigDecimal.
        assertEquals(Long.valueOf(8080), cm.getLong("site.port"));
        assertEquals(Boolean.TRUE, cm.getBoolean("site.enabled"));
        assertEquals(Double.valueOf(1.5), cm.getDouble("site.ratio"));
        assertEquals(Float.valueOf(1.5F), cm.getFloat("site.ratio"));
        assertEquals(new BigDecimal("1.5"), cm.getBigDecimal("site.ratio"));
        assertEquals(new BigInteger("12345678901234567890"), cm.getBigInteger("site.big"));
        assertEquals("localhost", cm.getProperty("site.mail.host"));
        assertNull(cm.getProperty("site.none"));

        // The lists of all holders are joined in order: "uk", "de" from the file, then "en", "uk"
        // from the classpath; with true the repeated "uk" is dropped and first-seen order is kept.
        assertEquals(Arrays.asList("uk", "de", "en", "uk"), cm.getList("site.langs.lang"));
        assertEquals(Arrays.asList("uk", "de", "en"), cm.getList("site.langs.lang", true));

        assertTrue(cm.containsKey("only"));
        assertFalse(cm.containsKey("none"));
        // get returns a section as a Map, with sub-sections such as mail as nested Maps.
        Map<String, Object> site = (Map<String, Object>) cm.get("site");
        assertEquals("File site", site.get("name"));
        assertEquals("localhost", ((Map<String, Object>) site.get("mail")).get("host"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void changesReachTheProviderAndAreSavedOrCancelled() throws Exception {
        String path = writeFileConfig();
        FileConfigurationProviderImpl provider = new FileConfigurationProviderImpl(path);
        // The classpath holder is first here but cannot be written, so setProperty reaches the
        // file provider.
        ConfigurationManager cm = manager(new ClasspathConfigurationHolderImpl("/config/site.xml"), provider);
        List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        // Records every event the manager fires; only the "changed" ones are checked below.
        cm.addPropertyChangeListener(events::add);

        // After one set, both the provider and the manager report changed, and cancel brings back
        // "yes" from the file.
        cm.setProperty("only", "changed");
        assertEquals("changed", provider.getString("only"));
        assertTrue(provider.isChanged());
        assertTrue(cm.isChanged());
        cm.cancel();
        assertEquals("yes", cm.getString("only"));
        assertFalse(cm.isChanged());

        cm.setProperty("site.mail.host", "mail.example.com");
        ((Map<String, Object>) provider.get("site")).put("name", "Renamed");
        // A key that no holder has is still accepted when there is only one provider; with two
        // providers such a key is rejected.
        cm.setProperty("added", "new value");
        cm.save();
        assertFalse(cm.isChanged());
        // Only four events arrive: true on the first set, false on cancel, true on the next set
        // and false on save; the further sets made while already changed add no event.
        assertEquals(Arrays.asList(true, false, true, false), events.stream()
                .filter(e -> "changed".equals(e.getPropertyName())).map(PropertyChangeEvent::getNewValue)
                .collect(Collectors.toList()));

        // Frees the static instance so a fresh provider can reread the saved file from disk.
        dropManager();
        ConfigurationManager reread = manager(new FileConfigurationProviderImpl(path));
        assertEquals("mail.example.com", reread.getString("site.mail.host"));
        assertEquals("Renamed", reread.getString("site.name"));
        assertEquals("new value", reread.getString("added"));
    }

    @Test
    void aKeyWithoutASuitableProviderIsAnError() throws Exception {
        // A lone classpath holder offers no provider, so any setProperty ends in
        // ConfigurationException.
        ConfigurationManager none = manager(new ClasspathConfigurationHolderImpl("/config/site.xml"));
        assertThrows(ConfigurationException.class, () -> none.setProperty("site.name", "x"));
        dropManager();
        Path second = tmp.resolve("second.xml");
        Files.write(second, "<configuration><other>1</other></configuration>".getBytes(StandardCharsets.UTF_8));
        // With two file providers, a key in neither is rejected, while "other", known only to the
        // second, is written there.
        ConfigurationManager two = manager(new FileConfigurationProviderImpl(writeFileConfig()),
                new FileConfigurationProviderImpl(second.toString()));
        assertThrows(ConfigurationException.class, () -> two.setProperty("unknown", "x"));
        two.setProperty("other", "2");
        assertEquals("2", two.getString("other"));
    }

    @Test
    void validatedFollowsTheProviders() throws Exception {
        // The manager reports validated only once every provider does: with one of the two still
        // false it stays false.
        FileConfigurationProviderImpl first = new FileConfigurationProviderImpl(writeFileConfig());
        Path second = tmp.resolve("second.xml");
        Files.write(second, "<configuration><other>1</other></configuration>".getBytes(StandardCharsets.UTF_8));
        FileConfigurationProviderImpl other = new FileConfigurationProviderImpl(second.toString());
        ConfigurationManager cm = manager(first, other);

        first.setValidated(false);
        other.setValidated(false);
        assertFalse(cm.isValidated());
        first.setValidated(true);
        assertFalse(cm.isValidated());
        other.setValidated(true);
        assertTrue(cm.isValidated());
    }

    @Test
    void springStartsTheManagerOverTheHoldersInOrder() {
        // The context built from context.xml creates the manager, which getInstance then returns;
        // constructing another manager while it exists throws IllegalStateException, and
        // try-with-resources closes the context.
        try (GenericXmlApplicationContext context = new GenericXmlApplicationContext("classpath:/config/context.xml")) {
            ConfigurationManager cm = ConfigurationManager.getInstance();
            assertEquals("Classpath site", cm.getString("site.name"));
            assertEquals(Integer.valueOf(30), cm.getInteger("site.timeout"));
            assertThrows(IllegalStateException.class,
                    () -> manager(new ClasspathConfigurationHolderImpl("/config/defaults.xml")));
        }
    }
}
