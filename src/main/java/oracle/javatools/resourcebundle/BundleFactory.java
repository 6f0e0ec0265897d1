package oracle.javatools.resourcebundle;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import oracle.adf.share.ADFContext;

/**
 * Static entry points that return bundle data through the runtime manager when one is installed.
 * Otherwise they fall back to the standard ResourceBundle lookup.
 */
public final class BundleFactory
{
  

  /**
   * flush - will clear all cached data. This will cause any Resource Bundle to 
   * be re-constructed from scratch for the next request.
   */
  public static void flush()
  {
    ResourceBundleManager mgr = ResourceBundleManager.getResourceBundleManager();
    if (mgr instanceof ResourceBundleManagerRT)
    {

      ((ResourceBundleManagerRT)mgr).flush();
    }
  }

    /**
     * {@link #getMap(String)}
     * Find or create a bundle by name using the ResourceBundle.getBundles() 
     * algorithm. The difference is that the data structure used to manage the 
     * bundle data directly accessible as an unmodifiable Map.
     *  
     * @param bundleId
     * 
     * @return unmodifiable Map containing the bundle data
     */
    public static Map<String, String> getMap(String bundleId)
    {
      return getMap(bundleId, null, null);
    }
    
    /**
     * 
     * {@link #getMap(String)}
     * 
     * @param bundleId
     * @param locale
     * 
     * @return unmodifiable Map containing the bundle data
     */
    public static Map<String, String> getMap(String bundleId, Locale locale)
    {
      return getMap(bundleId, locale, null);
    }
    
    
      
    /**
     * {@link #getMap(String)}
     * 
     * @param bundleId
     * @param locale
     * @param loader
     * 
     * @return unmodifiable Map containing the bundle data
     */
    
    public static Map<String, String> getMap(String bundleId, Locale locale, ClassLoader loader)
    {
        try
        {
            // if the loader is not specified, use the context class loader
            ClassLoader classLoader = loader != null ? loader :
                                      getResourceBundleClassLoader();
          
            ResourceBundleManager mgr = ResourceBundleManager.getResourceBundleManager();
            // Returning null here, rather than throwing, is what lets getBundle fall back to
            // ResourceBundle.getBundle.
            if (!(mgr instanceof ResourceBundleManagerRT))
            {
                return null;
            }
            ResourceBundleManagerRT rtMgr = (ResourceBundleManagerRT)mgr;
            ResourceBundleWrapper bundle = rtMgr.getBundle(bundleId, locale, classLoader);
            if (bundle == null)
            {
                throw new MissingResourceException("unable to find bundle for:" +
                       bundleId, null, null);
            }
            return getMap(bundle);
        }
        catch (MissingResourceException mre)
        {
            throw new MissingResourceException("unable to find bundle for:" +
                  bundleId, null, null);
        }
    }
    
    private static Map<String, String> getMap(ResourceBundleWrapper bundle)
    {
        if (bundle instanceof ResourceBundleWrapperRT)
        {
                return ((ResourceBundleWrapperRT)bundle).getChainedKeyValueMap();   
        }
        return null;
    }
    

    /**
     * {@link #getBundle(String)}
     * @param bundleId
     * 
     * @return ResourceBundle
     */
    public static final ResourceBundle getBundle(String bundleId)
    {
        return getBundle(bundleId, null, getResourceBundleClassLoader());
    }

    /**
     * The extension argument is ignored by all of these overloads.
     */
    public static final ResourceBundle getBundle(String bundleId, String extension)
    {
      return getBundle(bundleId);
    }

    public static final ResourceBundle getBundle(String bundleId, String extension, Locale locale)
    {
      return getBundle(bundleId, locale);
    }

    public static final ResourceBundle getBundle(String bundleId,
                                                 String extension,
                                                 Locale locale, ClassLoader classLoader)
    {
      return getBundle(bundleId, locale, classLoader);
    }

    /**
     * {@link #getBundle(String)}
     * @param bundleId
     * @param locale
     * 
     * @return ResourceBundle
     */
    public static final ResourceBundle getBundle(String bundleId, Locale locale)
    {
        return getBundle(bundleId, locale, getResourceBundleClassLoader());
    }

    /**
     * {@link #getBundle(String)}
     * @param bundleId
     * @param locale
     * @param loader
     * 
     * @return ResourceBundle
     */
    public static ResourceBundle getBundle(String bundleId, Locale locale,
                                           ClassLoader loader)
    {
      // The loader is required here, although getMap would substitute the context loader for null.
      if (loader == null)
      {
        throw new NullPointerException();
      }

      ResourceBundle resBundle = null;
      try
      {
        // A null locale resolves to the ADF context locale, or else the JVM default.
        Locale bLocale = (locale == null) ? getDefaultLocale() : locale;
        Map<String, String> data = getMap(bundleId, bLocale, loader);
        if (data != null)
        {
          resBundle = new ResourceBundleRT(data);
        }
        else
        {
          resBundle = ResourceBundle.getBundle(bundleId, bLocale, loader);
        }
        return resBundle;
      }
      catch (MissingResourceException mre)
      {
        throw new MissingResourceException("unable to find bundle for:" +
                                           bundleId, null, null);
      }
    }    
    
    /**
     * Wraps the given bundle in the configured chain. Without a chain factory the input is
     * returned unchanged. A chained result with no keys yields null, not an empty bundle.
     */
    public static ResourceBundle getBundle(ResourceBundle resourceBundle, Locale locale)
    {
      ChainedBundleFactory cbf = 
                 ResourceBundleManagerRT.getChainedBundleFactory();
      if (cbf == null)
      {
         return resourceBundle;
      }
      ResourceBundleWrapper chainedBundle = null;
      if (resourceBundle == null)
      {
         chainedBundle = cbf.getBundle((ResourceBundleWrapper)null);
      }
      else
      {
          ResourceBundleAdapter rbAdapter = new ResourceBundleAdapter(resourceBundle);
          chainedBundle = cbf.getBundle(rbAdapter);
      }
      
      Set<String> keySet = chainedBundle.keySet();
      
      if ((keySet == null) || (keySet.size() <= 0))
      {
          // bundle is empty
          return null;
      }
      return new ResourceBundleRT(chainedBundle);
    }
    
    /**
     * getDefaultLocale returns the current locale from ADFContext, if
     * available. If not, than it returns the default locale
     */
    public static Locale getDefaultLocale()
    {
      Locale retval = null;
      ADFContext adfContext = ADFContext.getCurrent();
      if (adfContext != null)
      {
        retval = adfContext.getLocale();
      }
      
      if (retval == null)
      {
        retval = Locale.getDefault();
      }
      return retval;
    }

    /**
     * Prefers the thread context loader. Falls back to the loader of this class when none is set.
     */
    private static ClassLoader getResourceBundleClassLoader()
    {
    	ClassLoader loader = Thread.currentThread().getContextClassLoader();
    	return loader != null ? loader :
    	                 BundleFactory.class.getClassLoader();
    }
}
