package oracle.javatools.resourcebundle;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.adf.share.ADFConfig;
import oracle.adf.share.ADFContext;
import oracle.javatools.resourcebundle.impl.ListResourceBundleWrapper;
import oracle.javatools.util.Maps;

/**
 * Runtime implementation of ResourceBundleManager.
 */
public class ResourceBundleManagerRT extends ResourceBundleManager {

    /**
     * Holds the first candidate id of every lookup that found nothing, with the classloader it
     * searched, so that the same lookup does not hit that classloader again. Guarded by its own
     * lock and emptied only by flush().
     */
    private HashSet<List<Object>> _missingBundles = new HashSet<List<Object>>();
    private final static String LOCALE_CODE_SEPARATOR = "_";
    /**
     * Copy-on-write so that callers iterating the list returned by getGlobalBundles are not
     * disturbed by concurrent add or remove calls.
     */
    private List<ResourceBundleWrapperRT> _globalBundles = new CopyOnWriteArrayList<ResourceBundleWrapperRT>();

    /**
     * Constructs an instance of ResourceBundleManagerRT configured for RT components of various
     * supported formats.
     */
    public ResourceBundleManagerRT() {
        // The registration order here is the search order in createBundle: properties first, then
        // class, then xliff. The first type whose file resolves wins.
        ResourceBundleTypeRT rtBundleType =
            new ResourceBundleTypeRT("rtProperties", "RunTime Properties", ".properties",
                                     "oracle.javatools.resourcebundle.impl.PropertiesResourceBundleWrapper",
                                     getClass().getClassLoader(), null, null);
        super.registerResourceBundleType(rtBundleType);
        rtBundleType =
                new ResourceBundleTypeRT("rtListResourceBundle", "RunTime ListResourceBundle", ".class",
                                         "oracle.javatools.resourcebundle.impl.ListResourceBundleWrapper",
                                         getClass().getClassLoader(), null, null);
        super.registerResourceBundleType(rtBundleType);
        rtBundleType = new ResourceBundleTypeRT("rtXliff", "RunTime Xliff", ".xlf",
                                        "oracle.javatools.resourcebundle.impl.XliffResourceBundleWrapper",
                                        getClass().getClassLoader(), null, null);
        super.registerResourceBundleType(rtBundleType);

        // These factories are static on ResourceBundleManager, so constructing this manager
        // replaces whatever factories were set before.
        ResourceBundleManager.setChainedBundleFactory(new DefaultChainedBundleFactory());
        ResourceBundleManager.setAppBundleInfoFactory(new AppBundleInfoFactoryRT());
    }

    /**
     * Adds a specially configured ResourceBundleWrapperRT to the manager.
     * @param bundle A fully configured RT ResourceBundleWrapper
     * @param bundleId The name by which keys in this bundle are likely to be asked for.
     */
    public void addGlobalBundle(ResourceBundleWrapperRT bundle, String bundleId) {
        // The bundle is added to the list before the map lock is taken, so a reader can briefly
        // see it in the list but not yet in the map.
        _globalBundles.add(bundle);
        synchronized ( _bundleMap ) {
            // Registering under an id that is already mapped replaces the map entry, but the
            // earlier bundle stays in _globalBundles.
            bundle.setBundleId(bundleId);
            _bundleMap.put(bundleId, bundle);
        }
    }

    /**
     * Removes a specified ResourceBundleWrapperRT from the manager.
     * @param bundleId The name of the bundle to remove
     */
    public void removeGlobalBundle(String bundleId) {
        synchronized ( _bundleMap ) {
            // The list is searched by id, as a flush may have emptied the map.
            _bundleMap.remove(bundleId);
            for (ResourceBundleWrapperRT globalBundle : _globalBundles) {
                if (bundleId.equals(globalBundle.getBundleId()))
                    _globalBundles.remove(globalBundle);
            }
        }
    }

    /**
     * Returns a list of the manager's global bundles.  Returned list will be null
     * if there are no global bundles.
     * @return A list of manager's global bundles.
     */
    public List<ResourceBundleWrapperRT> getGlobalBundles() {
        // Callers must check for null rather than an empty list. A non-empty result is the live
        // list, not a copy.
        if ( _globalBundles.size() == 0 )
            return null;

        return _globalBundles;
    }

    /**
     * Returns the specified ResourceBundleWrapper for the default locale.
     *
     * @param bundleId The id of a bundle
     * @param createBundle Unused for RT.
     * @return A ResourceBundleWrapper
     */
    public ResourceBundleWrapper getBundle(String bundleId, boolean createBundle) {
        // The createBundle flag is ignored. Passing a null locale makes the lookup use
        // BundleFactory's default locale.
        return getBundle(bundleId, (Locale)null);
    }

    /**
     * Returns the specified ResourceBundleWrapper for the default locale.
     *
     * @param bundleId The id of a bundle
     * @param extension Unused for RT.
     * @param createBundle Unused for RT.
     * @return A ResourceBundleWrapper
     */
    public ResourceBundleWrapper getBundle(String bundleId, String extension, boolean createBundle) {
        return getBundle(bundleId, (Locale)null);
    }

    /**
     * Releases the bundle from the bundle cache.
     * @param bundle The bundle to release
     * @return the result of releasing the bundle from the cache.
     */
    @Override
    public boolean releaseBundle(ResourceBundleWrapper bundle) {
        synchronized ( _bundleMap ) {
            return _bundleMap.releaseBundle(bundle);
        }
    }

    /**
     * Throws an UnsupportedOperationException.
     * @param bundle The bundle to delete
     * @return throws UnsupportedOperationException
     */
    @Override
    public boolean deleteBundle(ResourceBundleWrapper bundle) {
        throw new UnsupportedOperationException("runtime cannot call deleteBundle");
    }

    /**
     * Throws an UnsupportedOperationException.
     * @param newBundle The target bundle
     * @param oldBundle The bundle to merge into the target
     * @return Throws an UnsupportedOperationException.
     */
    @Override
    public boolean mergeBundles(ResourceBundleWrapper newBundle, ResourceBundleWrapper oldBundle) {
        throw new UnsupportedOperationException("runtime cannot call mergeBundles");
    }

    /**
     * Throws an UnsupportedOperationException.
     * @param newBundle The target bundle
     * @param oldBundle The bundle to split into the target
     * @param keysToMove The keys to move 
     * @return Throws an UnsupportedOperationException.
     */
    @Override
    public boolean splitBundle(ResourceBundleWrapper newBundle, 
                               ResourceBundleWrapper oldBundle, 
                               Set<String> keysToMove) {
        throw new UnsupportedOperationException("runtime cannot call splitBundle");
    }

    /**
     * Clears the bundle cache and the missing bundle cache.
     */
    public void flush() {
        // The two caches are cleared under separate locks, one after the other, so a concurrent
        // lookup can see one cache cleared and the other not.
        synchronized ( _bundleMap ) {
            _bundleMap.clear();
        }
        synchronized ( _missingBundles ) {
            _missingBundles.clear();
        }
    }

    /**
     * Returns the most specific bundle matching the locale and the bundleId on behalf of the
     * caller's current context class loader. First, the method checks the missing bundle cache
     * to see if it should not bother looking for the bundle. Then it walks the candidate list
     * asking the cache for each candidate, loading it through the classloader if it is not
     * cached yet.
     *
     * @param bundleId The id of a resource bundle
     * @param locale The locale for which to return the specified bundle, or null
     *   to use the default Locale
     * @return The matching bundle, or null if none can be found
     */
    public ResourceBundleWrapper getBundle(String bundleId, Locale locale) {
        return getBundle(bundleId, locale, (ClassLoader)null);
    }

    /**
     * Returns The specified ResourceBundleWrapper from the cache using the specified Locale
     * and ClassLoader
     * @param bundleId The name of the bundle
     * @param locale The desired locale
     * @param classLoader The ClassLoader used to resolve resources
     * @return A ResourceBundleWrapper
     */
    public ResourceBundleWrapper getBundle(String bundleId, Locale locale, ClassLoader classLoader) {
        // A null locale is resolved here, so the candidate list is always built for a concrete
        // locale.
        Locale bLocale = (locale != null ? locale : BundleFactory.getDefaultLocale());

        ResourceBundleWrapper bundleWrapper = null;
        List<String> candidateList = buildCandidateList(bundleId, bLocale);
        bundleWrapper = searchCandidates(candidateList, classLoader);
        // The system bundle is the only id created in memory when nothing is found on the
        // classpath. It is cached under its id so later lookups hit the map. Its id is still
        // recorded in _missingBundles by searchCandidates, and that check runs before the map
        // lookup, so every later lookup by the plain id ends up here and builds a new
        // SystemBundle.
        if ( bundleWrapper == null && bundleId.equals(SYSTEM_BUNDLE_ID) ) {
            synchronized (_bundleMap) {
                bundleWrapper = new SystemBundle();
                _bundleMap.put(bundleId, bundleWrapper);
            }
        }
        return bundleWrapper;
    }
  

    /**
     * Used by ResourceBundleWrapperRT.getParent. A null loader makes createBundle fall back to the
     * thread context classloader.
     */
    ResourceBundleWrapperRT getParentBundle(List<String> candidateList) { 
        return (ResourceBundleWrapperRT)searchCandidates(candidateList, null);
    }  
    
    
    /**
     * Returns the specified ResourceBundleWrapper in the specified locale.
     * @param bundleId The name of the bundle
     * @param extension Unused for RT.
     * @param locale The desired locale
     * @return The specified ResourceBundleWrapper in the specified locale.
     */
    public ResourceBundleWrapper getBundle(String bundleId, String extension, Locale locale) {
        return getBundle(bundleId, locale);
    }

    /**
     * This method builds a list of the bundles that are registered in the app hierarchy.
     * The list returned is not sorted into any particular order.
     * @return unsorted list of bundle ids
     */
    public List<String> getRegisteredBundles() {
        // An immutable empty list when there is no factory, no registered bundles or a failure. A
        // non-empty result is a new mutable list.
        List<String> retval = Collections.emptyList();
        AppBundleInfoFactory factory = ResourceBundleManager.getAppBundleInfoFactory();
        if ( factory != null ) {
            ADFContext adfContext = ADFContext.getCurrent();
            
            try {
                AppBundleInfo appBundleInfo = factory.createAppBundleInfo(adfContext);
                List<BundleRegistrationInfo> bundleList = appBundleInfo.getBundleList();
                if ( bundleList != null && bundleList.size() > 0 ) {
                    retval = new ArrayList<String>(bundleList.size());
                    for ( BundleRegistrationInfo regInfo : bundleList)
                        retval.add(regInfo.getBundleId());
                }
            }
            catch (InstantiationException iex) {
                // An instantiation failure is only printed, and the method goes on to return the
                // empty list.
                iex.printStackTrace();
            }
        }
        
        return retval;
    }


    /**
     * This method is responsible for creating a bundle wrapper instance.  At this
     * time it is not synchronized or sent to the cache.  It also takes care of
     * decorating the wrapper to account for the chained bundles that may need to
     * be inserted into the bundle stack.  The wrapper is configured with the file's
     * URL, its full bundle Id, and the list of parent ids.
     * @param rtBundleType the bundle type that we're considering
     * @param bundleURL the bundle's URL
     * @param bundleId the bundle Id
     * @param contextClassLoader the classloader to use
     * @param baseBundleId the base bundle Id
     * @param parentChain the list of ids for the parent bundles
     * @return the new bundle, or null if none was made
     */
    private ResourceBundleWrapper createBundleWrapperInstance(ResourceBundleTypeRT rtBundleType,
                                                              URL bundleURL, String bundleId,
                                                              ClassLoader contextClassLoader,
                                                              String baseBundleId,
                                                              List<String> parentChain) {
        ResourceBundleWrapperRT bundleWrapper = null;

        /*
         * Instantiate a new bundle wrapper of the proper format and
         * associate it with the bundle contents to wrap.
         */
        try {
            // Any failure here, such as a missing class or an error during parse, is printed and
            // no bundle is made.
            bundleWrapper = (ResourceBundleWrapperRT)rtBundleType.getResourceBundleWrapperInstance();
            bundleWrapper.setURL(bundleURL);
            bundleWrapper.setBundleId(bundleId);
            // The parent list is derived from the full candidate chain, which lets the wrapper
            // later resolve its less specific parents lazily.
            bundleWrapper.setParentList(ResourceBundleUtils.createNewParentList(parentChain, bundleId));
            // Class-based bundles must load their class from the same loader the URL was found in.
            // File-based wrappers only need the URL.
            if (bundleWrapper instanceof ListResourceBundleWrapper) {
                ((ListResourceBundleWrapper)bundleWrapper).setClassLoader(contextClassLoader);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        AppBundleInfo appBundleInfo = ResourceBundleUtils.getAppBundleInfo();
        // The bundle is wrapped for chaining if either the base id or this locale-specific id is
        // overridden by the application.
        if ( appBundleInfo != null &&
            (appBundleInfo.isBundleOverridden(baseBundleId) || appBundleInfo.isBundleOverridden(bundleId) ) &&
            _chainedBundleFactory != null ) {
            bundleWrapper = (ResourceBundleWrapperRT)_chainedBundleFactory.getBundle(bundleWrapper);
        }
        return bundleWrapper;
    }
    
    /**
     * Creates the specified bundle, wraps it with a ResourceBundleWrapper and puts it
     * into the bundle cache.
     * @param bundleId The name of the bundle to fetch
     * @param contextClassLoader Classloader for the desired context
     * @param baseBundleId The full base bundle id that we're creating this parent for
     * @param parentList The required parent list for the new bundle
     * @return an new bundle, or null if none was made
     */
    private ResourceBundleWrapper createBundle(String bundleId, ClassLoader contextClassLoader, 
                                               String baseBundleId, List<String> parentList) {
        URL bundleURL = null;
        ResourceBundleTypeRT implBundleType = null;

        // A null loader means the thread context classloader. If that is also null, no bundle is
        // made and null is returned.
        ClassLoader cl = contextClassLoader != null ? contextClassLoader : 
            Thread.currentThread().getContextClassLoader();
                
        ResourceBundleWrapper bundleWrapper = null;
        if (cl != null) {
            /*
             * check all the bundles types to see if the bundle 
             * in question is present in the passed-in classloader.
             */
            if (bundleURL == null) {   
                List<ResourceBundleType> bundleTypes = super.getResourceBundleTypes();
                for (int i=0; i<bundleTypes.size(); i++) {
                    ResourceBundleType bundleType = bundleTypes.get(i);
                    bundleURL = getBundleURL(bundleType, bundleId, cl);
                    if (bundleURL != null) {
                        implBundleType = (ResourceBundleTypeRT)bundleType;
                        break; // stop loop
                    }
                }
            }
           
            if ((implBundleType != null) && (bundleURL != null)) {
                // The bundle is cached under its own candidate id. The caller also maps the first
                // candidate to the same wrapper.
                bundleWrapper = createBundleWrapperInstance(implBundleType, bundleURL, bundleId, cl, baseBundleId, parentList);
                if ( bundleWrapper != null ) {
                    synchronized ( _bundleMap ) {
                        _bundleMap.put(bundleId, bundleWrapper);
                    }
                }
            }
        }
        return bundleWrapper;
    }

    /**
     * Returns the URL representing the bundle for the given id as seen from the passed-in
     * contextClassLoader
     * @param bundleType the type of the bundle (eg, xliff or properties)
     * @param bundleId the bundle id
     * @param contextClassLoader the classloader to resolve the bundle against
     * @return the bundle URL, or null if none can be made
     */
    private URL getBundleURL(ResourceBundleType bundleType, String bundleId, 
                            ClassLoader contextClassLoader) {
        // Every dot becomes a slash, so "a.b.Msgs_fr" with ".properties" resolves as
        // "a/b/Msgs_fr.properties". A dot in a locale suffix would also be converted.
        String searchName = bundleId.replace(".", "/") + bundleType.getExtension();
        return contextClassLoader.getResource(searchName);
    }
    
    private ResourceBundleWrapper searchCandidates(List<String> candidateList, 
                                                   ClassLoader classLoader) {
        ResourceBundleWrapper bundleWrapper = null;
        List<Object> missingKey = Arrays.asList(candidateList.get(0), (classLoader != null ? classLoader :
            Thread.currentThread().getContextClassLoader()));
        synchronized ( _missingBundles ) {
            // Only the most specific candidate is remembered as missing. If it was recorded, the
            // whole search is skipped, even if a less specific bundle appeared later.
            if ( _missingBundles.contains(missingKey) )
                return null;
        }
        
        
        // The map lock is held across classloader lookups and parsing in createBundle, so
        // concurrent lookups are serialized.
        synchronized ( _bundleMap ) {
            for (String bundleId : candidateList) {
                bundleWrapper = _bundleMap.get(bundleId);
                if (bundleWrapper == null) {
                    // The last candidate is always the bare base id, as built by
                    // buildCandidateList.
                    bundleWrapper = createBundle(bundleId, classLoader, candidateList.get(candidateList.size()-1), candidateList);
                }
                if (bundleWrapper == null)
                    continue;
                // This aliases the first candidate to the bundle found, so the next lookup for the
                // same locale is a single map hit. For example, "Msgs_fr_CA" maps to the "Msgs_fr"
                // wrapper when no fr_CA file exists.
                if ( !_bundleMap.containsKey(candidateList.get(0)) )
                    _bundleMap.put(candidateList.get(0), bundleWrapper);
                break;
            }
            if ( bundleWrapper == null  ) {
                synchronized ( _missingBundles ) {
                    // Recorded under the map lock, so a concurrent flush clears it after the
                    // search rather than before.
                    _missingBundles.add(missingKey);
                }
            }
        }
        return bundleWrapper;
    }

    /**
     * Returns the ordered list of locale extensions to search for the given locale. If a
     * locale override configuration is in effect its fallbacks are used, otherwise the
     * normal l->lc->lcv extension list is produced.
     * @param locale The locale of the desired bundle, or null to use the default Locale
     * @return A list of possible extensions for a given Locale
     */
    static List<String> buildCandidateExtensionList(Locale locale) {
        Locale searchLocale = (locale != null ? locale : BundleFactory.getDefaultLocale());
        List<String> extensionList = buildFallbackExtensionList(searchLocale);
        // Configured overrides completely replace the standard fallbacks. They are not merged.
        if ( extensionList == null )
            extensionList = buildStandardExtensionList(searchLocale);
        return extensionList;
    }
    
    /**
     * Returns the ordered list of bundle ids to search for in the jar during getBundle. The
     * bundle Id (fully qualified name of the base file) is assumed not to have any language
     * suffixes yet. Each extension from the candidate extension list is appended to it, and
     * the base bundle id itself comes last.
     * @param bundleId The bundle id
     * @param locale The locale of the desired bundle
     * @return A list of candidate bundle ids for a given Locale
     */
    static List<String> buildCandidateList(String bundleId, Locale locale) {
        List<String> extensionList = buildCandidateExtensionList(locale);
        // The extension list is never null here, because both builders return a non-null list at
        // this point. The null check only sizes the list.
        List<String> candidateList = new ArrayList<String>((extensionList == null ? 1 : extensionList.size() + 1));
        
        if (extensionList != null) {
            StringBuffer sb = new StringBuffer(bundleId.length() + 4);
            for (String extension : extensionList) {
                sb.setLength(0);
                sb.append(bundleId).append(extension);
                candidateList.add(sb.toString());
            }
        }
        // The base id is always the last candidate, so even an empty extension list yields one
        // candidate. For example, "Msgs" with fr_CA gives [Msgs_fr_CA, Msgs_fr, Msgs].
        candidateList.add(bundleId);
        
        return candidateList;
    }
    
    /**
     * Returns the bundle cache map.
     * @return The bundle cache map.
     */
    Maps.SoftLinkedHashMap getBundleMapForTesting() {
        return _bundleMap;
    }    
    
    /**
     * Method to help the test characterize behavior without a real bundle set
     * @param bundleId a valid bundle id to search for
     * @param numEntries the number of bogus entries to store in the cache
     * @param fakeBundleBaseId the base id to use when adding bogus cache entries
     */
    void floodBundleCacheForTesting(String bundleId, int numEntries, String fakeBundleBaseId) {
        List<ResourceBundleType> bundleTypes = super.getResourceBundleTypes();
        URL bundleURL = null;
        ResourceBundleTypeRT implBundleType = null;
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();  
        
            
        ResourceBundleWrapper bundleWrapper = null;
        for (int i=0; i<bundleTypes.size(); i++) {
            ResourceBundleType bundleType = bundleTypes.get(i);
            bundleURL = getBundleURL(bundleType, bundleId, contextClassLoader);
            if (bundleURL != null) {
                implBundleType = (ResourceBundleTypeRT)bundleType;                        
                if ((implBundleType != null) && (bundleURL != null)) {
                    // A null parent chain is passed, unlike real lookups. The flooded entries all
                    // share one wrapper.
                    bundleWrapper = createBundleWrapperInstance(implBundleType, bundleURL, bundleId, contextClassLoader, bundleId, null);
                    break;
                }
            }
        }
        if ( bundleWrapper != null ) {
            synchronized ( _bundleMap ) {
                for( int i=0; i<numEntries; i++) {
                    _bundleMap.put(fakeBundleBaseId + i, bundleWrapper);
                }
            }
        }
    }

    /**
     * Returns the list of extensions that represent the allowable search space for a
     * given locale.  This list is returned, in order, with the following rules:
     * . Starts with the lc_v extension
     * . Moves to lc
     * . Moves to l
     * @param locale the desired locale
     * @return a list of extension strings
     */
    private static List<String> buildStandardExtensionList(Locale locale) {
        // The list runs from most to least specific, for example en_US_WIN gives [_en_US_WIN,
        // _en_US, _en]. An empty language yields an empty list, even if a country is set.
        List<String> candidateList = new ArrayList<String>(3);
        if ( locale!= null ) {
            String lang = locale.getLanguage();
            String country = locale.getCountry();
            String variant = locale.getVariant();
            
            // The buffer is extended in place, so each shorter path is captured before the next
            // part is appended.
            StringBuffer testPathBuffer = new StringBuffer(5);   
            if (lang != null && lang.length() > 0) {
                testPathBuffer.append(LOCALE_CODE_SEPARATOR); // "_"
                testPathBuffer.append(lang);
                String langPath = testPathBuffer.toString();
                if (country != null && country.length() > 0) {
                    testPathBuffer.append(LOCALE_CODE_SEPARATOR);
                    testPathBuffer.append(country);
                    String langCountryPath = testPathBuffer.toString();
                    if (variant != null && variant.length() > 0) {
                        testPathBuffer.append(LOCALE_CODE_SEPARATOR);
                        testPathBuffer.append(variant);  
                        String langCountryVariantPath = testPathBuffer.toString();                    
                        candidateList.add(langCountryVariantPath);
                    }                    
                    candidateList.add(langCountryPath);
                }
                candidateList.add(langPath);
            }
        }
        return candidateList;        
    }

    /**
     * Returns an ordered list of locale extensions from the application's locale override
     * configuration.  The list contains the extensions to be used in the search for a given locale.
     * @param locale the desired locale
     * @return A list of fallback extension Strings, or null if none exist.
     */
    private static List<String> buildFallbackExtensionList(Locale locale) {
        List<String> resultList = new ArrayList<String>();
        ADFConfig adfConfig = ResourceBundleUtils.getADFConfig();
        if (adfConfig != null) {
            Map resourceBundleFallbackMap =
                adfConfig.getConfigObject("http://xmlns.oracle.com/adf/resourcebundle/locale-overrides");
            if (resourceBundleFallbackMap != null) {
                // Generate locale key to lookup.
                String localeString = locale.getLanguage();
                String country = locale.getCountry();
                if (country != null && country.length() > 0) {
                    localeString = localeString + LOCALE_CODE_SEPARATOR + country;
                }
                // Lookup potential fallbacks and add them into list.
                String[] fallbackStrings =
                    (String[])resourceBundleFallbackMap.get(localeString);
                if (fallbackStrings != null && fallbackStrings.length > 0) {
                    for (String fallback : fallbackStrings) {
                        resultList.add(LOCALE_CODE_SEPARATOR + fallback);
                    }
                }
            }
        }
        // Returns null instead of an empty list, which tells the caller to use the standard
        // extensions.
        if ( resultList == null || resultList.size() == 0 )
            resultList = null;
        return resultList;
    }


    /**
     * Class that contains all the information that the factory needs to instantiate and use a new
     * resource bundle.
     */
    private final static class ResourceBundleTypeRT extends ResourceBundleType {
        private final String _bundleClass;
        private final ClassLoader _bundleClassLoader;
        private final String _keyGeneratorClass;
        private final ClassLoader _keyGeneratorClassLoader;

        /**
         * Constructs the ResourceBundleTypeRT.
         * @param id the id of this bundle type
         * @param displayName the display name of this bundle type
         * @param extension the file extension that represents this bundle
         * @param bundleClass The fully qualified ResourceBundleWrapper class that will be used as
         *                     the wrapper. Note that it cannot include any <> type templating
         * @param bundleClassLoader The classloader that can load the bundle class
         * @param keyGeneratorClass The fully qualified ResourceBundleKeyGenerator class that will
         *                             be used as the key generator. Note that it cannot include any
         *                             <> type templating.
         * @param keyGeneratorClassLoader The classloader that can load the key generator class
         */
        public ResourceBundleTypeRT(String id, String displayName, String extension, String bundleClass,
                                    ClassLoader bundleClassLoader, String keyGeneratorClass,
                                    ClassLoader keyGeneratorClassLoader) {
            _id = id;
            _displayName = displayName;
            _extension = extension;
            _bundleClass = bundleClass;
            _bundleClassLoader = bundleClassLoader;
            _keyGeneratorClass = keyGeneratorClass;
            _keyGeneratorClassLoader = keyGeneratorClassLoader;
        }

        /**
         * Creates an instance of the appropriate bundle wrapper
         * @return A new bundle wrapper
         * @throws ClassNotFoundException
         * @throws InstantiationException
         * @throws IllegalAccessException
         */
        @Override
        public ResourceBundleWrapper getResourceBundleWrapperInstance() throws ClassNotFoundException,
                                                                               InstantiationException,
                                                                               IllegalAccessException {
            Class bundleImplClass =
                toClass(_bundleClass, _bundleClassLoader);
            ResourceBundleWrapper bundleWrapper =
                (ResourceBundleWrapper)bundleImplClass.newInstance();
            // Create and set the key generator on the bundle if it is available.
            if (_keyGeneratorClass != null) {
                Class keyGeneratorClass =
                    toClass(_keyGeneratorClass, _keyGeneratorClassLoader);
                ResourceBundleKeyGenerator keyGenerator =
                    (ResourceBundleKeyGenerator)keyGeneratorClass.newInstance();
                bundleWrapper.setKeyGenerator(keyGenerator);
            }

            return bundleWrapper;
        }

        private Class toClass(String className,
                              ClassLoader classLoader) throws ClassNotFoundException {
            // The class is initialized on load and resolved through the loader given at
            // registration, which here is this manager's own loader.
            return Class.forName(className, true, classLoader);
        }
    }

    /**
     * The system bundle is a bundle that provides some hardcoded keys that
     * cannot be pulled from any other source.
     */
    private final static class SystemBundle extends ResourceBundleWrapperRT {
        private final Map<String,String> _keyMap;
        
        private SystemBundle() {
            Map<String,String> map = new HashMap<String,String>(1);
            // The single key maps to the empty string. getString returns it, because only a null
            // lookup result counts as missing.
            map.put(NULL_VALUE_RESOURCE_ID, "");
            _keyMap = Collections.unmodifiableMap(map);
        }
        
        /**
         * The id is fixed, so the put in addGlobalBundle or getBundle cannot change it.
         */
        @Override
        public void setBundleId(String bundleId) {
            //not needed
        }

        @Override
        public String getBundleId() {
            return SYSTEM_BUNDLE_ID;
        }

        @Override
        protected void parse(URL url) {
            //not needed
        }

        @Override
        public Map<String, String> getKeyValueMap() {
            return _keyMap;
        }

        @Override
        public String getString(String key) {
            String retval = _keyMap.get(key);
            if ( retval != null )
                return retval;
            throw new MissingResourceException("system bundle does not contain key", this.getClass().getName(), key);
        }

        @Override
        public Set<String> findKeysLikeKey(String key) {
            return findKeys(SearchType.CONTAINS_KEY,key);
        }

        @Override
        public Set<String> findKeysByText(String text) {
            return findKeys(SearchType.EXACT_MATCH,text);
        }

        @Override
        public Set<String> findKeysLikeText(String text) {
            return findKeys(SearchType.CONTAINS_MATCH ,text);
        }

        @Override
        public Set<String> findKeysByMetaData(Map<String, String> metadata) {
            return Collections.emptySet();
        }

        @Override
        public Set<String> keySet() {
            return _keyMap.keySet();
        }

        @Override
        public Map<String, String> getMetadata(String key) {
            return Collections.emptyMap();
        }
    }
}
