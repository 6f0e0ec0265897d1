/*
 * Checks overrides of registered bundles, stored in an in-memory metadata repository.
 * startApplication registers test.Msgs for override through the configuration and makes a French
 * context current with a new session. The manager then returns chained bundles whose edits are
 * kept pending in that session. flushChanges stores them and empties the manager's cache, and a
 * later application on the same repository sees them. Other tests cover repositories without
 * customization, registering and unregistering bundles, editing with no session, and chaining a
 * plain java.util.ResourceBundle.
 */
package oracle.javatools.resourcebundle;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.adf.share.ADFConfig;
import oracle.adf.share.ADFContext;
import oracle.mds.config.MDSConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OverrideTest
{
    private ResourceBundleManagerRT _manager;
    /**
     * Kept across startApplication calls, so a second application reads the documents the first
     * one flushed.
     */
    private MDSInstance _repository;
    private MDSSession _session;

    @BeforeEach
    void setUpApplication()
    {
        ResourceBundleManager.setResourceBundleManager(null);
        _manager = (ResourceBundleManagerRT)ResourceBundleManager.getResourceBundleManager();
        // A non-null customization configuration is what lets bundles be overridden; a repository
        // built with null overrides nothing.
        _repository = new MDSInstance(new MDSConfig(new Object()));
        _session = startApplication(_repository);
    }

    @AfterEach
    void clearContext()
    {
        ADFContext.setCurrent(null);
    }

    /**
     * Makes current a new application on the repository that registers test.Msgs for override.
     */
    private static MDSSession startApplication(MDSInstance repository)
    {
        List<BundleRegistrationInfo> bundleList = new ArrayList<BundleRegistrationInfo>();
        // The flag marks the bundle as overridden; updateBundle with false clears it again.
        bundleList.add(new BundleRegistrationInfo("test.Msgs", true));
        Map<String, Object> bundleConfig = new HashMap<String, Object>();
        bundleConfig.put("applicationBundleName", "resourcebundles/xliffBundles/AppOverrideBundle");
        bundleConfig.put("bundleList", bundleList);
        ADFConfig config = new ADFConfig();
        config.setConfigObject("http://xmlns.oracle.com/adf/resourcebundle/config", bundleConfig);
        config.setMDSInstance(repository);
        MDSSession session = repository.createSession();
        // The manager reads the configuration, the locale and the session from the context current
        // on this thread.
        ADFContext.setCurrent(new ADFContext(config, Locale.FRENCH, session));
        return session;
    }

    @Test
    void overridesAreEditedInTheRepositoryAndWinOverTheBundle()
    {
        ResourceBundleWrapper bundle = _manager.getBundle("test.Msgs", Locale.FRENCH);
        // Registered bundles come back chained, though before any edit greeting still has its
        // French file text.
        assertTrue(bundle instanceof ChainedResourceBundleMarker);
        assertEquals("Bonjour", bundle.getString("greeting"));

        Map<String, String> overrideValues =
            ((ResourceBundleWrapperRT)ResourceBundleUtils.getAppBundleInfo().getOrCreateAppOverrideBundle()).getKeyValueMap();
        assertTrue(bundle.addEntry("greeting", "Salut", null));
        // The edit to an existing key succeeds, but the override map read from the override bundle
        // does not hold it.
        assertFalse(overrideValues.containsKey("greeting"));
        // The key is built from the text. Save changes? becomes SAVE_CHANGES, and Save: changes
        // would give the same key, so it gets the suffix _1. Text with no letters, such as ?!,
        // gives KEY.
        assertEquals("SAVE_CHANGES", bundle.addEntry("Save changes?", Map.of("note", "dialog")));
        assertEquals("SAVE_CHANGES_1", bundle.addEntry("Save: changes", null));
        assertEquals("KEY", bundle.addEntry("?!", null));
        assertTrue(bundle.updateEntry("greeting", "Coucou", null));
        assertTrue(bundle.deleteEntry("SAVE_CHANGES_1"));
        // The override holds no entry for farewell to delete, so deleting it fails.
        assertFalse(bundle.deleteEntry("farewell"));
        assertEquals(Map.of("note", "dialog"), bundle.getMetadata("SAVE_CHANGES"));
        assertTrue(_manager.getBundleMapForTesting().size() > 0);

        // Flushing stores the session's pending documents and notifies their listeners; the
        // manager's cache is emptied, so the next lookup rebuilds from the stored overrides.
        _session.flushChanges();
        assertTrue(_manager.getBundleMapForTesting().isEmpty());
        ResourceBundle shown = BundleFactory.getBundle("test.Msgs", Locale.FRENCH);
        assertEquals("Coucou", shown.getString("greeting"));
        assertEquals("Au revoir", shown.getString("farewell"));
        assertEquals("Save changes?", shown.getString("SAVE_CHANGES"));

        // A new application with a new session on the same repository sees only what was flushed,
        // so the entry deleted before the flush stays gone.
        startApplication(_repository);
        ResourceBundle seen = BundleFactory.getBundle("test.Msgs", Locale.FRENCH);
        assertEquals("Coucou", seen.getString("greeting"));
        assertFalse(seen.containsKey("SAVE_CHANGES_1"));
        // test.Glossary was never registered, so it is not chained.
        assertFalse(_manager.getBundle("test.Glossary", Locale.FRENCH) instanceof ChainedResourceBundleMarker);
    }

    @Test
    void withoutCustomizationNoBundleIsOverridden()
    {
        startApplication(new MDSInstance(new MDSConfig(null)));
        assertFalse(_manager.getBundle("test.Msgs", Locale.FRENCH) instanceof ChainedResourceBundleMarker);
        assertFalse(ResourceBundleUtils.getAppBundleInfo().isBundleOverridden("test.Msgs"));
    }

    @Test
    void bundlesAreRegisteredAndUnregistered()
    {
        assertEquals(List.of("test.Msgs"), _manager.getRegisteredBundles());
        AppBundleInfo info = ResourceBundleUtils.getAppBundleInfo();
        // Starting an application leaves its bundle information clean; only a new registration
        // makes it dirty.
        assertFalse(info.isDirty());
        assertTrue(info.isBundleOverridden("test.Msgs_fr"));
        assertFalse(info.isBundleOverridden("test.Msgs_de"));

        ChainedBundleFactory factory = ResourceBundleManager.getChainedBundleFactory();
        // test.Msgs_fr already counts as overridden through test.Msgs, so adding it does not mark
        // anything dirty.
        factory.addBundle("test.Msgs_fr");
        assertFalse(info.isDirty());
        factory.addBundle("test.Glossary");
        assertTrue(info.isDirty());
        assertEquals(2, factory.getBundleList().size());
        // Registering at runtime is enough for the next lookup to return a chained bundle.
        assertTrue(_manager.getBundle("test.Glossary", Locale.FRENCH) instanceof ChainedResourceBundleMarker);

        info.updateBundle("test.Glossary", false);
        assertFalse(info.isBundleOverridden("test.Glossary"));
        // Clearing the flag and removing the bundle brings the registered list back to test.Msgs
        // alone.
        factory.removeBundle("test.Glossary");
        assertEquals(List.of("test.Msgs"), _manager.getRegisteredBundles());
    }

    @Test
    void overrideReadFromTheBaseFileIsEditedWithoutASession()
    {
        // An application in no locale stores the language-less override file; the next one reads it.
        ADFContext.setCurrent(new ADFContext(ADFContext.getCurrent().getADFConfig(), Locale.ROOT, _session));
        // Creating the override bundle with no locale and no prior document stores the
        // language-less file in the session.
        ResourceBundleUtils.getAppBundleInfo().getOrCreateAppOverrideBundle();
        startApplication(_repository);
        ResourceBundleWrapper bundle = _manager.getBundle("test.Msgs", Locale.FRENCH);
        assertEquals("Bonjour", bundle.getString("greeting"));

        // The current context now has no session, yet the edit is accepted and is visible at once
        // in the same bundle.
        ADFContext.setCurrent(new ADFContext(ADFContext.getCurrent().getADFConfig(), Locale.FRENCH, null));
        assertTrue(bundle.addEntry("greeting", "Salut", null));
        assertEquals("Salut", bundle.getString("greeting"));
    }

    @Test
    void plainResourceBundleIsChainedWhenRegistered()
    {
        _manager.getBundle("test.Msgs", Locale.FRENCH).addEntry("greeting", "Salut", null);
        // Wrapping a plain java.util.ResourceBundle whose name is registered puts the override
        // first, so greeting shows the edit and farewell still comes from the file.
        ResourceBundle chained = BundleFactory.getBundle(ResourceBundle.getBundle("test.Msgs", Locale.FRENCH), Locale.FRENCH);
        assertEquals("Salut", chained.getString("greeting"));
        assertEquals("Au revoir", chained.getString("farewell"));
        assertEquals("Salut", ResourceBundleManager.getChainedBundleFactory().getBundle("test.Msgs").getString("greeting"));

        // Loaded under its own name test.Msgs_es, the Spanish bundle keeps its own greeting and
        // does not show the override Salut.
        ResourceBundle plain = ResourceBundle.getBundle("test.Msgs_es");
        assertEquals("Hola", BundleFactory.getBundle(plain, Locale.FRENCH).getString("greeting"));
    }
}
