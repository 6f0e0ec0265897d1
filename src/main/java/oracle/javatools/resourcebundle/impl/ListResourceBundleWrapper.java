package oracle.javatools.resourcebundle.impl;

import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Runtime bundle backed by a ResourceBundle class, such as a ListResourceBundle. The class named
 * by the bundle id is loaded through the class loader set by setClassLoader on first use.
 */
public final class ListResourceBundleWrapper extends PropertiesResourceBundleWrapper {

  /**
   * The class is loaded later, once the bundle id and the class loader are set.
   */
  protected void parse( final URL url)
  {
  }

  /**
   * This has to be set before the first getKeyValueMap call. A null loader makes Class.forName use
   * the bootstrap loader.
   */
  public void setClassLoader( final ClassLoader classLoader)
  {
    _classLoader = classLoader;
  }

  /**
   * Loads the class on the first call; failures are printed, leaving the bundle empty.
   */
  public synchronized Map<String, String> getKeyValueMap()
  {
    if( !_loaded )
    {
      // The flag is set before the load is attempted, so a failed load is never retried and the
      // bundle stays empty.
      _loaded = true;
      try
      {
        // The class named by the bundle id must be a ResourceBundle with a public no-argument
        // constructor.
        putAll((ResourceBundle)Class.forName(getBundleId(), true, _classLoader).newInstance());
      }
      catch( Exception e )
      {
        e.printStackTrace();
      }
    }
    return (super.getKeyValueMap());
  }

  // -- Private Members

  private ClassLoader _classLoader;

  private boolean _loaded;
}
