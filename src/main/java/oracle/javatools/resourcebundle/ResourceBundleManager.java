package oracle.javatools.resourcebundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.javatools.util.Maps;

/**
 * Base ResourceBundleManager, keeps the registered resource bundle types,
 * the default key generator and a cache of loaded bundles.
 */
public abstract class ResourceBundleManager
{
    /**
     * Cache is per manager instance, while the bundle type list below is shared by all instances.
     */
    protected BundleCache<String, ResourceBundleWrapper> _bundleMap = new BundleCache<String, ResourceBundleWrapper>();
    protected static List<ResourceBundleType> _bundleTypesList = new ArrayList<ResourceBundleType>();
    protected ResourceBundleKeyGenerator _keyGenerator;
    private static ResourceBundleManager _INSTANCE = null;
    protected static ChainedBundleFactory _chainedBundleFactory;
    private static AppBundleInfoFactory _appBundleInfoFactory;

    public static final String SYSTEM_BUNDLE_ID = "oracle.javatools.resourcebundle.SystemBundle";
    public static final String NULL_VALUE_RESOURCE_ID = "NULL_VALUE_RESID";

    /* 
     * Protected so that subclasses can extend this class.
     */
    protected ResourceBundleManager()
    {
        super();
    }

    /*
     * Removes the specified ResourceBundleWrapper.
     * @return true if the bundle was removed successfully, otherwise false
     */
    public abstract boolean deleteBundle(ResourceBundleWrapper resourceBundle);
    
    /*
     * Merges the specified source ResourceBundleWrapper into the destination
     * ResourceBundleWrapper.
     * @return true if bundles are merged successfully, otherwise false
     */
    public abstract boolean mergeBundles(ResourceBundleWrapper resourceBundleDestination, ResourceBundleWrapper resourceBundleSource);
    
    /*
     * Splits the original bundle into the new bundle with the keys provided.
     * @return true if bundles are split successfully, otherwise false
     */
    public abstract boolean splitBundle(ResourceBundleWrapper resourceBundle, ResourceBundleWrapper targetBundle, Set<String> keys);
    
    /*
     * Closes and releases any references the resource bundle holds.
     * @return true if bundle uses resources that are properly released otherwise false
     */
    public abstract boolean releaseBundle(ResourceBundleWrapper resourceBundle);
    
    /**
     * Set the resource key generator that can be used to import strings into the resource bundle
     * @param creator
     */
    public void setDefaultResourceKeyGenerator(ResourceBundleKeyGenerator creator)
    {
        _keyGenerator = creator;
    }

    /**
     * Get the resource key generator that can be used to import strings into the resource bundle
     * @return the default key generator
     */
    public ResourceBundleKeyGenerator getDefaultResourceKeyGenerator()
    {
        return _keyGenerator;
    }


    /**
     * Get an instance of ResourceManager. You can use this handle to register your own ResourceBundleType
     * @return ResourceBundleManager handle to default resource Bundle Mgr
     * @see #registerResourceBundleType
     */
    public static synchronized ResourceBundleManager getResourceBundleManager()
    {
        // Created lazily on first call unless setResourceBundleManager installed an instance
        // first.
        if (_INSTANCE == null)
        {
            _INSTANCE = new ResourceBundleManagerRT();
        }
        return _INSTANCE;
    }

    /**
     * Passing null makes the next getResourceBundleManager call create a fresh
     * ResourceBundleManagerRT.
     */
    public static synchronized void setResourceBundleManager(ResourceBundleManager resourceBundleManager)
    {
        _INSTANCE = resourceBundleManager;
    }

    /**
     * Register a new ResourceBundleType. 
     * This api is thread-safe.
     * @param bundleType the bundle type to register
     */
    public void registerResourceBundleType(ResourceBundleType bundleType)
    {
        // The shared static list is guarded by synchronizing on itself.
        synchronized (_bundleTypesList)
        {
            _bundleTypesList.add(bundleType);
        }
    }


    /**
     * Return list of RegisteredResourceBundleType instances
     * @return _bundleTypesList
     */
    public List<ResourceBundleType> getResourceBundleTypes()
    {
        // Returns a read-only copy made under the list's lock, so later registrations do not
        // show up in it.
        synchronized (_bundleTypesList)
        {
            return Collections.unmodifiableList(new ArrayList<ResourceBundleType>(_bundleTypesList));
        }
    }

    /**
     * Get the loaded <code>ChainedBundleFactory</code> instance.
     * @return instance of <code>ChainedBundleFactory</code>.  
     */
    public static ChainedBundleFactory getChainedBundleFactory()
    {
        return _chainedBundleFactory;
    }

    /**
     * Set the loaded <code>ChainedBundleFactory</code> instance.
     */
    public static void setChainedBundleFactory(ChainedBundleFactory factory)
    {
        _chainedBundleFactory = factory;
    }

    /**
     * Get the loaded <code>AppBundleInfoFactory</code> instance.
     * @return instance of <code>AppBundleInfoFactory</code>.  
     */
    public static AppBundleInfoFactory getAppBundleInfoFactory()
    {
        return _appBundleInfoFactory;
    }

    /**
     * Set the loaded <code>AppBundleInfoFactory</code> instance.
     */
    public static void setAppBundleInfoFactory(AppBundleInfoFactory factory)
    {
        _appBundleInfoFactory = factory;
    }

    public static class BundleCache<K, V> extends Maps.SoftLinkedHashMap<K, V>
    {
        /**
         * Read once at class initialisation, with a default of 100. A non-integer value throws
         * NumberFormatException then, making BundleCache unusable.
         */
        private static int MAX_ENTRIES = Integer.valueOf(System.getProperty("resource-bundle-cache-size", "100"));

        public BundleCache()
        {
            super(MAX_ENTRIES, .75f, true);
        }

        /**
         * Requests eviction of the eldest entry once size exceeds MAX_ENTRIES. With the default,
         * inserting the 101st bundle drops one.
         */
        @Override
        protected boolean removeEldestEntry(Maps.SoftLinkedEntry<K, V> eldest)
        {
            return size() > MAX_ENTRIES;
        }

        /**
         * Releases the bundle from the internal cache by 
         * removing the bundle only
         * @return true
         */
        public boolean releaseBundle(ResourceBundleWrapper resourceBundle)
        {
            Set entrySet = entrySet();
            Iterator iterator = entrySet.iterator();
            while (iterator.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry)iterator.next();
                ResourceBundleWrapper rbw = (ResourceBundleWrapper)mapEntry.getValue();
                if (rbw == resourceBundle)
                {
                    remove(mapEntry.getKey());
                    break;
                }                    
            }   
            return true;
        }

    }
}
