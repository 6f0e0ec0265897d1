/*
 * Wraps resource bundles so that lookups consult an application override bundle before a base
 * bundle, but only while AppBundleInfo reports the bundle's ID as overridden. If the ID is not
 * overridden, the base bundle is returned unwrapped. Every factory method fetches AppBundleInfo
 * from ResourceBundleUtils on each call and keeps no state of its own. ChainedResourceBundle takes
 * its ID from its base document and reads from the override bundle first, then the base. It sends
 * every write only to the override bundle, inside a lock on the AppBundleInfo and after
 * prepareDocument. EmptyBaseDocument stands in where there is no base and answers lookups with
 * null or empty collections.
 */
package oracle.javatools.resourcebundle;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Generates a chained bundle. A chained bundle will first check the
 * application specific overrides for the entry and if not found will also
 * check the base of the resourcebundle.
 */
public class DefaultChainedBundleFactory extends ChainedBundleFactory
{
    /**
     * Returns a chained bundle over an empty base document when the bundle
     * is overridden, otherwise the empty base document itself.
     */
    @Override
    public ResourceBundleWrapper getBundle(String bundleId)
    {
        AppBundleInfo appBundleInfo = ResourceBundleUtils.getAppBundleInfo();
        // The override bundle is checked for null before any base document is built, so a missing
        // override bundle ends this overload with MissingResourceException, whatever the ID.
        ResourceBundleWrapper overrideBundle = appBundleInfo.getOrCreateAppOverrideBundle();
        if (overrideBundle == null)
        {
            // no application specific overrides bundle is available
            throw new MissingResourceException("unable to find bundle", "bundleId", "");
        }

        // The base is always an empty document under the requested ID. Every base lookup
        // therefore yields null or an empty set, so a chained result draws all its content
        // from the override bundle.
        ResourceBundleWrapper baseDoc = new EmptyBaseDocument();
        // The ID must be set before the check below, because isBundleOverridden is keyed on the
        // base document's ID.
        baseDoc.setBundleId(bundleId);
        // For example, if "a.b" is overridden the caller gets a chained bundle over an empty base,
        // and if it is not, the caller gets an EmptyBaseDocument whose ID is "a.b".
        if (appBundleInfo.isBundleOverridden(baseDoc.getBundleId()))
        {
            return new ChainedResourceBundle(baseDoc, appBundleInfo);
        }
        return baseDoc;
    }

    /**
     * Unlike the String overload, this one does not require an override bundle to exist. A null
     * base becomes an EmptyBaseDocument with no ID set here, so the overridden check uses whatever
     * ID that fresh document reports.
     */
    @Override
    public ResourceBundleWrapper getBundle(ResourceBundleWrapper baseDocument)
    {
        AppBundleInfo appBundleInfo = ResourceBundleUtils.getAppBundleInfo();
        // if base document is null, then make a chained document from 
        // application specific overrides
        ResourceBundleWrapper baseDoc = baseDocument;
        if (baseDoc == null)
        {
            baseDoc = new EmptyBaseDocument();
        }
        // provide chaining to the base item ONLY if app specific overrides have been
        // created. 
        if (appBundleInfo.isBundleOverridden(baseDoc.getBundleId()))
        {
            return new ChainedResourceBundle(baseDoc, appBundleInfo);
        }
        // otherwise, just return the base doc
        return baseDoc;
    }


    /**
     * getBundleList always return the list of bundles 
     */
    @Override
    public List<BundleRegistrationInfo> getBundleList()
    {
        AppBundleInfo appBundleInfo = ResourceBundleUtils.getAppBundleInfo();
        // The result is whatever list AppBundleInfo returns; this factory neither filters nor
        // copies it.
        return appBundleInfo.getBundleList();
    }


    /**
     * add a bundle ID to the list of application specific overrides
     * @param resourceBundleId - bundle ID
     */
    @Override
    public void addBundle(String resourceBundleId)
    {
        AppBundleInfo appBundleInfo = ResourceBundleUtils.getAppBundleInfo();
        // The second argument is always true here.
        appBundleInfo.addBundle(resourceBundleId, true);
    }

    /**
     * remove a bundle ID from the list of application specific overrides
     * @param resourceBundleId - bundleId
     */
    @Override
    public void removeBundle(String resourceBundleId)
    {
        AppBundleInfo appBundleInfo = ResourceBundleUtils.getAppBundleInfo();
        appBundleInfo.removeBundle(resourceBundleId);
    }

    /**
     * The factory holds no pending state of its own, so there is nothing for it to flush.
     */
    @Override
    public void flushChanges()
    {
        // does nothing
    }

    /**
     * Chained bundle where the chaining is managed manually.
     * Lookups try the application specific override bundle first
     * (when the bundle is overridden), then the base bundle.
     */
    private class ChainedResourceBundle extends ResourceBundleWrapperRT implements ChainedResourceBundleMarker
    {
        /**
         * Never null after construction. Its ID decides on every call whether the override bundle
         * is consulted, so changing the ID through setBundleId switches chaining on or off.
         */
        private ResourceBundleWrapper _baseDocument;
        /**
         * Shared with the factory and every other chained bundle made from the same AppBundleInfo.
         * It also serves as the lock around each write to the override bundle.
         */
        private AppBundleInfo _appBundleInfo;
        
        
        public ChainedResourceBundle(ResourceBundleWrapper baseDocument, AppBundleInfo appBundleInfo)
        {
            super();
            _appBundleInfo = appBundleInfo;
            // A null base is replaced so that every method below can call _baseDocument without a
            // null check.
            if (baseDocument == null)
            {
                _baseDocument = new EmptyBaseDocument();
            }
            else
            {
                _baseDocument = baseDocument;
            }
        }

        @Override
        public void setBundleId(String bundleId)
        {
            _baseDocument.setBundleId(bundleId);
        }

        @Override
        public String getBundleId()
        {
            return _baseDocument.getBundleId();
        }

        @Override
        public void setKeyGenerator(ResourceBundleKeyGenerator keyGen)
        {
            // A generator set here goes to the base document, while getKeyGenerator reads the
            // override bundle's generator, so the two need not match.
            _baseDocument.setKeyGenerator(keyGen);
        }
        

        @Override
        public ResourceBundleKeyGenerator getKeyGenerator()
        {
            // the application specific key generator is used as the bundle's
            return _appBundleInfo.getOrCreateAppOverrideBundle().getKeyGenerator();
        }

        @Override
        public void removeResourceBundleListener(ResourceBundleListener l)
        {
            // Listeners are kept on both bundles so that events from either one reach them;
            // removal mirrors addResourceBundleListener.
            _appBundleInfo.getOrCreateAppOverrideBundle().removeResourceBundleListener(l);
            _baseDocument.removeResourceBundleListener(l);
        }

        @Override
        public void addResourceBundleListener(ResourceBundleListener l)
        {
            _appBundleInfo.getOrCreateAppOverrideBundle().addResourceBundleListener(l);
            _baseDocument.addResourceBundleListener(l);
        }


        @Override
        public String getString(String key)
        {
            // Worked cases: when the ID is overridden and the override has the key, its value
            // wins. When the override throws MissingResourceException, the base answers, and an
            // EmptyBaseDocument base yields null. When the ID is not overridden, only the base is
            // asked.
            if (_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                ResourceBundleWrapper overrideBundle;

                overrideBundle = _appBundleInfo.getOrCreateAppOverrideBundle();
                // A null override bundle falls through to the base lookup below.
                if (overrideBundle != null)
                {
                    String value = null;
                    try
                    {
                        value = overrideBundle.getString(key);
                    }
                    catch (MissingResourceException mre)
                    {
                        value = _baseDocument.getString(key);
                    }
                    // An override that returns null instead of throwing gives null here without
                    // asking the base.
                    return value;
                }
            }
            return _baseDocument.getString(key);
        }

        @Override
        public String addEntry(String text, Map<String, String> metaData)
        {
            // Rejected before any bundle is touched, so a null text changes nothing.
            if (text == null)
                throw new NullPointerException("text cannot be null");

            String key = null;
            if (_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                // Tries the override bundle's generator first, then the manager's default. If both
                // are null, no entry is added and null is returned.
                ResourceBundleKeyGenerator keyGenerator = getKeyGenerator();
                if (keyGenerator == null)
                {
                    keyGenerator = ResourceBundleManager.getResourceBundleManager().getDefaultResourceKeyGenerator();
                }
                if (keyGenerator != null)
                {
                    // The generator is handed this chained bundle rather than the override bundle.
                    key = keyGenerator.createKeyNameFromText(this, text);
                    if (key != null)
                    {
                        addEntry(key, text, metaData);
                    }
                }
            }
            else
            {
                // Not overridden: key creation and storage are left entirely to the base document.
                key = _baseDocument.addEntry(text, metaData);
            }

            return key;
        }

        @Override
        public ResourceBundleOperationResult addEntryNoDialog(String key, String text, Map<String, String> metaData)
        {
            // The boolean is wrapped with a null second argument; no dialog is involved.
            boolean result = addEntry(key, text, metaData);
            return new ResourceBundleOperationResult(result, null);
        }

        @Override
        public boolean addEntry(String key, String text, Map<String, String> metaData)
        {
            // Writes go only to the override bundle. When the ID is not overridden, nothing is
            // written, the base is left untouched and false is returned.
            if (!_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                return false;
            }
            // prepareDocument and the write run under the same lock used by deleteEntry and
            // updateEntry, so other writes locking the same AppBundleInfo cannot run in between.
            // The cast requires the runtime AppBundleInfo to be an AppBundleInfoRT.
            synchronized (_appBundleInfo)
            {
                ((AppBundleInfoRT) _appBundleInfo).prepareDocument();
                return _appBundleInfo.getOrCreateAppOverrideBundle().addEntry(key, text, metaData);
            }
        }

        @Override
        public boolean deleteEntry(String key)
        {
            // Same pattern as addEntry: only the override bundle is changed, and keys that exist
            // only in the base cannot be deleted through this wrapper.
            if (_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                synchronized (_appBundleInfo)
                {
                    // be sure that app bundle info has a document ready for us.
                    ((AppBundleInfoRT) _appBundleInfo).prepareDocument();
                    return _appBundleInfo.getOrCreateAppOverrideBundle().deleteEntry(key);
                }
            }
            return false;

        }


        @Override
        public boolean updateEntry(String key, String text, Map<String, String> metaData)
        {
            boolean retval = false;

            // Same pattern as addEntry. A key present only in the base is updated only if the
            // override bundle's updateEntry accepts it.
            if (_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                {
                    // be sure that app bundle info has a document ready for us.
                    synchronized (_appBundleInfo)
                    {
                        ((AppBundleInfoRT) _appBundleInfo).prepareDocument();
                        retval = _appBundleInfo.getOrCreateAppOverrideBundle().updateEntry(key, text, metaData);
                    }
                    return retval;
                }
            }
            return false; // cannot do

        }

        @Override
        public ResourceBundleOperationResult updateEntryNoDialog(String key, String text, Map<String, String> metaData)
        {
            // Wraps the boolean result with a null second argument, like addEntryNoDialog.
            boolean result = updateEntry(key, text, metaData);
            return new ResourceBundleOperationResult(result, null);
        }

        
        @Override
        public Set<String> findKeysLikeKey(String key)
        {
            // A fresh set each call, so callers may change it without affecting either bundle.
            Set<String> retval = new HashSet<String>();
            if (_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                Set<String> values =
                    _appBundleInfo.getOrCreateAppOverrideBundle().findKeysLikeKey(key);
                // addAll requires the override bundle to return a non-null set; only the base
                // result is null-checked.
                retval.addAll(values);
            }


            // The base is searched even when the ID is not overridden, so the result is the union
            // of both bundles' matches.
            Set<String> baseValues = _baseDocument.findKeysLikeKey(key);
            if (baseValues != null)
            {
                retval.addAll(baseValues);
            }
            return retval;
        }

        /**
         * Base matches are dropped when the same key exists in the override bundle, because the
         * override's text is the one getString returns. For example, with base "ok"="OK" and
         * override "ok"="Okay", searching "OK" does not return "ok".
         */
        @Override
        public Set<String> findKeysByText(String text)
        {
            // find set of values
            if (_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                // filter out base bundle values which are in the appbundle's keyset
                Set<String> retval = new HashSet<String>();
                Set<String> values =
                    _appBundleInfo.getOrCreateAppOverrideBundle().findKeysByText(text);
                retval.addAll(values);
                Set<String> baseValues = _baseDocument.findKeysByText(text);
                // The variable is reused here to hold the override bundle's full key set, which
                // serves as the filter.
                values = _appBundleInfo.getOrCreateAppOverrideBundle().keySet();
                if (baseValues != null)
                {
                    Iterator<String> i = baseValues.iterator();
                    if (i != null)
                    {
                        while (i.hasNext())
                        {
                            String item = i.next();
                            if (!values.contains(item))
                            {
                                // add item to retval
                                retval.add(item);
                            }
                        }
                    }
                }
                return retval;
            }
            return _baseDocument.findKeysByText(text);
        }

        /**
         * Same merge as findKeysByText: override matches, plus base matches whose keys are absent
         * from the override bundle.
         */
        @Override
        public Set<String> findKeysLikeText(String text)
        {
            // find set of values
            if (_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                // filter out base bundle values which are in the appbundle's keyset
                Set<String> retval = new HashSet<String>();
                Set<String> values =
                    _appBundleInfo.getOrCreateAppOverrideBundle().findKeysLikeText(text);
                retval.addAll(values);
                Set<String> baseValues = _baseDocument.findKeysLikeText(text);
                values = _appBundleInfo.getOrCreateAppOverrideBundle().keySet();
                if (baseValues != null)
                {
                    Iterator<String> i = baseValues.iterator();
                    if (i != null)
                    {
                        while (i.hasNext())
                        {
                            String item = i.next();
                            if (!values.contains(item))
                            {
                                // add item to retval
                                retval.add(item);
                            }
                        }
                    }
                }
                return retval;
            }
            return _baseDocument.findKeysLikeText(text);
        }

        /**
         * Same merge as findKeysByText, applied to metadata matches.
         */
        @Override
        public Set<String> findKeysByMetaData(Map<String, String> metaData)
        {
            // find set of values
            if (_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                // filter out base bundle values which are in the appbundle's keyset
                Set<String> retval = new HashSet<String>();
                Set<String> values =
                    _appBundleInfo.getOrCreateAppOverrideBundle().findKeysByMetaData(metaData);
                retval.addAll(values);
                Set<String> baseValues = _baseDocument.findKeysByMetaData(metaData);
                values = _appBundleInfo.getOrCreateAppOverrideBundle().keySet();
                if (baseValues != null)
                {
                    Iterator<String> i = baseValues.iterator();
                    if (i != null)
                    {
                        while (i.hasNext())
                        {
                            String item = i.next();
                            if (!values.contains(item))
                            {
                                // add item to retval
                                retval.add(item);
                            }
                        }
                    }
                }
                return retval;
            }
            return _baseDocument.findKeysByMetaData(metaData);
        }

        /**
         * The union of the override keys (when overridden) and the base keys, each listed once.
         */
        @Override
        public Set<String> keySet()
        {
            Set<String> retval = new HashSet<String>();
            if (_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                ResourceBundleWrapper overrideBundle =
                    _appBundleInfo.getOrCreateAppOverrideBundle();
                if (overrideBundle != null)
                {
                    retval.addAll(overrideBundle.keySet());
                }
            }
            Set<String> baseValues = _baseDocument.keySet();
            if (baseValues != null && baseValues.size() > 0)
            {
                retval.addAll(baseValues);
            }
            return retval;
        }

        @Override
        public Map<String, String> getMetadata(String key)
        {
            // When overridden, only the override's metadata is returned, even if it is null, and
            // the base is not consulted.
            if (_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                return _appBundleInfo.getOrCreateAppOverrideBundle().getMetadata(key);
            }
            return _baseDocument.getMetadata(key);

        }

        /**
         * Content lives in the two wrapped bundles, so there is nothing to read from a URL.
         */
        @Override
        protected void parse(URL url)
        {
            // nothing to parse
        }

        /**
         * Override values are put first, and a base value is added only for keys the override
         * lacks. For example, base {a=1, b=2} with override {a=9} gives {a=9, b=2}.
         */
        @Override
        public Map<String, String> getKeyValueMap()
        {
            Map<String, String> retval = new HashMap<String, String>();
            if (_appBundleInfo.isBundleOverridden(_baseDocument.getBundleId()))
            {
                ResourceBundleWrapper rbw = _appBundleInfo.getOrCreateAppOverrideBundle();
                if (rbw != null)
                {
                    Set<String> keys = rbw.keySet();
                    if (keys != null)
                    {
                        Iterator<String> iterator = keys.iterator();
                        while (iterator.hasNext())
                        {
                            String key = iterator.next();
                            retval.put(key, rbw.getString(key));
                        }
                    }
                }
            }
            Set<String> baseKeys = _baseDocument.keySet();
            if (baseKeys != null)
            {
                Iterator<String> iterator = baseKeys.iterator();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    if (!retval.containsKey(key))
                        retval.put(key, _baseDocument.getString(key));
                }
            }
            return retval;
        }
    }

    /**
     * Minimal base bundle. Lookups return null, while keySet, getKeyValueMap and getParentChain
     * return empty collections, which is why the chained bundle null-checks its base search
     * results.
     */
    private static class EmptyBaseDocument extends ResourceBundleWrapperRT
    {
        public EmptyBaseDocument()
        {
            super();
        }

        @Override
        protected void parse(URL url)
        {
            // nothing to parse
        }

        @Override
        public Map<String, String> getKeyValueMap()
        {
            return Collections.emptyMap();
        }

        @Override
        public String getString(String key)
        {
            // Returns null instead of throwing MissingResourceException, so a chained getString
            // ends with null for keys missing from both bundles.
            return null;
        }

        @Override
        public Set<String> findKeysLikeKey(String key)
        {
            return null;
        }

        @Override
        public Set<String> findKeysByText(String text)
        {
            return null;
        }

        @Override
        public Set<String> findKeysLikeText(String text)
        {
            return null;
        }

        @Override
        public Set<String> findKeysByMetaData(Map<String, String> metaData)
        {
            return null;
        }

        @Override
        public Set<String> keySet()
        {
            return Collections.emptySet();
        }

        @Override
        public Map<String, String> getMetadata(String key)
        {
            return null;
        }

        /**
         * No parent, so parent-chain lookups end here.
         */
        @Override
        protected ResourceBundleWrapperRT getParent()
        {
            // EmptyBaseDocument has no parent
            return null;
        }

        @Override
        public List<ResourceBundleWrapperRT> getParentChain()
        {

            return Collections.emptyList();
        }

    }
}
