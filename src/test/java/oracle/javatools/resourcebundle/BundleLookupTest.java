/*
 * Checks how bundles are found through BundleFactory and the default manager,
 * ResourceBundleManagerRT. The tests cover locale fallback for properties and XLIFF bundles, the
 * merged read-only map, key and text searches, locale fallbacks set in the configuration, global
 * bundles, the bundle cache, and a replacement manager. The manager and the current ADFContext are
 * static or per-thread state that outlives a test. So each test starts from a fresh manager in
 * resetManager, and clearContext removes any context a test made current.
 */
package oracle.javatools.resourcebundle;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import oracle.adf.share.ADFConfig;
import oracle.adf.share.ADFContext;
import oracle.javatools.resourcebundle.impl.PropertiesResourceBundleWrapper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BundleLookupTest
{
    private ResourceBundleManagerRT _manager;

    @BeforeEach
    void resetManager()
    {
        // Setting null first makes getResourceBundleManager build a new default manager, so no
        // cached bundle or global bundle carries over between tests; the cast relies on that
        // default being a ResourceBundleManagerRT.
        ResourceBundleManager.setResourceBundleManager(null);
        _manager = (ResourceBundleManagerRT)ResourceBundleManager.getResourceBundleManager();
    }

    @AfterEach
    void clearContext()
    {
        // ADFContext keeps its context in a ThreadLocal, so a context made current by one test
        // would still be current for the next test run on the same thread.
        ADFContext.setCurrent(null);
    }

    @Test
    void propertiesBundleFallsBackToLessSpecificLocales()
    {
        // For fr_CA the lookup is expected to walk fr_CA, fr and then the base bundle, taking each
        // key from the most specific level that has it: only_base is reached only at the base
        // level.
        ResourceBundle bundle = BundleFactory.getBundle("test.Msgs", Locale.CANADA_FRENCH);
        assertEquals("Allo", bundle.getString("greeting"));
        assertEquals("Au revoir", bundle.getString("farewell"));
        assertEquals("Base", bundle.getString("only_base"));
        // A missing key and a missing base name both throw MissingResourceException, as
        // java.util.ResourceBundle does, instead of returning null.
        assertThrows(MissingResourceException.class, () -> bundle.getString("unknown"));
        assertThrows(MissingResourceException.class, () -> BundleFactory.getBundle("test.Unknown", Locale.FRENCH));
    }

    @Test
    void xliffBundleOnTheClassPath()
    {
        ResourceBundle bundle = BundleFactory.getBundle("test.Glossary", Locale.FRENCH);
        assertEquals("Enregistrer", bundle.getString("save"));
        // The key has no French text, so it resolves to the untranslated text of a less specific
        // level.
        assertEquals("Cancel", bundle.getString("cancel"));
    }

    @Test
    void mapIsTheMergedChainAndReadOnly()
    {
        // The map merges every level of the chain with the most specific text winning, and it
        // rejects writes made directly or through its entrySet view.
        Map<String, String> map = BundleFactory.getMap("test.Msgs", Locale.CANADA_FRENCH);
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("greeting", "Allo");
        expected.put("farewell", "Au revoir");
        expected.put("only_base", "Base");
        assertEquals(expected, map);
        assertThrows(UnsupportedOperationException.class, () -> map.put("greeting", "Salut"));
        assertThrows(UnsupportedOperationException.class, () -> map.entrySet().clear());
    }

    @Test
    void searchesRunOverTheWholeChain()
    {
        ResourceBundleWrapper bundle = _manager.getBundle("test.Glossary", Locale.FRENCH);
        // Key search matches more than equal keys: save finds both save and saveAs.
        assertEquals(Set.of("save", "saveAs"), bundle.findKeysLikeKey("save"));
        assertEquals(Set.of("cancel"), bundle.findKeysByText("Cancel"));
        assertEquals(Set.of("saveAs"), bundle.findKeysLikeText("Save"));
        assertEquals(Set.of("save"), bundle.findKeysByMetaData(Map.of("note", "toolbar")));
        assertEquals(Set.of("save", "saveAs", "cancel"), bundle.keySet());
        assertEquals(Map.of("note", "toolbar"), bundle.getMetadata("save"));
        // Exact text search uses each key's resolved French text, so Save matches no key here even
        // though findKeysLikeText("Save") found saveAs by partial match.
        assertTrue(bundle.findKeysByText("Save").isEmpty());
        // Only the metadata of the root bundle's own keys is found through it.
        assertEquals(Set.of("saveAs"), _manager.getBundle("test.Glossary", Locale.ROOT).findKeysByMetaData(Map.of("note", "menu")));
        // With no application context current, this wrapper accepts no new entries.
        assertThrows(UnsupportedOperationException.class, () -> bundle.addEntry("k", "text", null));
    }

    @Test
    void configuredLocaleFallbacksReplaceTheStandardOnes()
    {
        // The configured list for pt_BR replaces the standard chain with pt_BR, pt and es. With
        // that list greeting is found in the Spanish bundle as Hola.
        Locale brazil = new Locale("pt", "BR");
        ADFConfig config = new ADFConfig();
        config.setConfigObject("http://xmlns.oracle.com/adf/resourcebundle/locale-overrides",
                               Map.of("pt_BR", new String[] { "pt_BR", "pt", "es" }));
        ADFContext.setCurrent(new ADFContext(config, brazil, null));
        assertEquals("Hola", BundleFactory.getBundle("test.Msgs", brazil).getString("greeting"));
        ADFContext.setCurrent(null);
        // The bundle built with the configured chain is cached, so without the flush the lookup
        // would return Hola again; after it, the standard chain never reaches es and gives Hello.
        BundleFactory.flush();
        assertEquals("Hello", BundleFactory.getBundle("test.Msgs", brazil).getString("greeting"));
    }

    @Test
    void systemBundleMapsTheNullValueKeyToEmptyText()
    {
        // The system bundle is looked up by its id alone and maps the null-value key to empty
        // text, not to null.
        ResourceBundle bundle = BundleFactory.getBundle(ResourceBundleManager.SYSTEM_BUNDLE_ID);
        assertEquals("", bundle.getString(ResourceBundleManager.NULL_VALUE_RESOURCE_ID));
    }

    @Test
    void globalBundlesAreFoundUnderTheirIdUntilRemoved()
    {
        // With no global bundle registered the getter returns null, not an empty collection; it
        // returns null again after the last one is removed.
        assertNull(_manager.getGlobalBundles());
        PropertiesResourceBundleWrapper global = new PropertiesResourceBundleWrapper();
        // The wrapper reads the French properties file but is registered under an id that names no
        // file; lookups by that id return this same instance.
        global.setURL(getClass().getClassLoader().getResource("test/Msgs_fr.properties"));
        _manager.addGlobalBundle(global, "global.Messages");
        assertSame(global, _manager.getBundle("global.Messages", Locale.ROOT));
        assertEquals("Bonjour", BundleFactory.getBundle("global.Messages", Locale.ROOT).getString("greeting"));
        assertTrue(_manager.getGlobalBundles().contains(global));
        _manager.removeGlobalBundle("global.Messages");
        assertNull(_manager.getGlobalBundles());
        assertNull(_manager.getBundle("global.Messages", Locale.ROOT));
    }

    @Test
    void cacheIsBoundedReleasedAndFlushed(@TempDir Path dir) throws Exception
    {
        // Flooding 150 entries leaves exactly 100, so the cache is capped at 100 bundles.
        _manager.floodBundleCacheForTesting("test.Msgs", 150, "fake");
        assertEquals(100, _manager.getBundleMapForTesting().size());

        BundleFactory.flush();
        assertTrue(_manager.getBundleMapForTesting().isEmpty());
        ResourceBundleWrapper bundle = _manager.getBundle("test.Msgs", Locale.ROOT);
        assertSame(bundle, _manager.getBundle("test.Msgs", Locale.ROOT));
        // Releasing the bundle drops it from the cache, so the next lookup builds a new wrapper
        // instead of returning the same one.
        _manager.releaseBundle(bundle);
        assertNotSame(bundle, _manager.getBundle("test.Msgs", Locale.ROOT));

        // A missing bundle is remembered until the caches are flushed.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }))
        {
            // The manager returns null for a missing bundle, while BundleFactory throws.
            assertNull(_manager.getBundle("Late", Locale.ROOT, loader));
            // The file is written under the loader's root, so only that loader can find it, and
            // only once the remembered miss is flushed.
            Files.writeString(dir.resolve("Late.properties"), "key=value\n");
            assertNull(_manager.getBundle("Late", Locale.ROOT, loader));
            BundleFactory.flush();
            // Missing through one loader is no answer for another.
            assertNull(_manager.getBundle("Late", Locale.ROOT, getClass().getClassLoader()));
            assertEquals("value", _manager.getBundle("Late", Locale.ROOT, loader).getString("key"));
        }
    }

    @Test
    void anotherManagerFallsBackToJavaResourceBundles()
    {
        // A manager that is not a ResourceBundleManagerRT makes BundleFactory fall back to plain
        // Java bundles. Locale fallback still works, the result is no ResourceBundleRT, and getMap
        // returns null.
        ResourceBundleManager.setResourceBundleManager(new ResourceBundleManager()
        {
            public boolean deleteBundle(ResourceBundleWrapper resourceBundle) { return false; }
            public boolean mergeBundles(ResourceBundleWrapper destination, ResourceBundleWrapper source) { return false; }
            public boolean splitBundle(ResourceBundleWrapper bundle, ResourceBundleWrapper target, Set<String> keys) { return false; }
            public boolean releaseBundle(ResourceBundleWrapper resourceBundle) { return false; }
        });
        ResourceBundle bundle = BundleFactory.getBundle("test.Msgs", Locale.CANADA_FRENCH);
        assertFalse(bundle instanceof ResourceBundleRT);
        assertEquals("Allo", bundle.getString("greeting"));
        assertEquals("Base", bundle.getString("only_base"));
        assertNull(BundleFactory.getMap("test.Msgs"));
    }
}
