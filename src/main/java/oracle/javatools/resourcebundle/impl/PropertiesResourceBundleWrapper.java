package oracle.javatools.resourcebundle.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import oracle.javatools.resourcebundle.ResourceBundleWrapper;
import oracle.javatools.resourcebundle.ResourceBundleWrapperRT;

/**
 * Runtime bundle backed by a .properties file, read as java.util.PropertyResourceBundle reads
 * one; it cannot be changed at runtime.
 */
public class PropertiesResourceBundleWrapper extends ResourceBundleWrapperRT {

  /**
   * Own values win over the parent chain.
   */
  public String getString( final String keyName)
  {
    // A key whose own value is null is treated as missing, so the lookup goes on to the parent
    // chain.
    final String text = getKeyValueMap().get(keyName);
    if( text != null )
    {
      return (text);
    }

    // -- recursively look up the parent chain
    return (super.getString(keyName));
  }

  /**
   * @see ResourceBundleWrapper#findKeysLikeKey(String)
   */
  public Set<String> findKeysLikeKey( final String keyName)
  {
    return (findKeys(ResourceBundleWrapperRT.SearchType.CONTAINS_KEY, keyName));
  }

  /**
   * @see ResourceBundleWrapper#findKeysByText(String)
   */
  public Set<String> findKeysByText( final String text)
  {
    return (findKeys(ResourceBundleWrapperRT.SearchType.EXACT_MATCH, text));
  }

  /**
   * @see ResourceBundleWrapper#findKeysLikeText(String)
   */
  public Set<String> findKeysLikeText( final String text)
  {
    return (findKeys(ResourceBundleWrapperRT.SearchType.CONTAINS_MATCH, text));
  }

  /**
   * @see ResourceBundleWrapper#findKeysByMetaData(Map)
   */
  public Set<String> findKeysByMetaData( final Map<String, String> metaData)
  {
    return (findKeys(ResourceBundleWrapperRT.SearchType.METADATA_MATCH, metaData));
  }

  /**
   * The set is unmodifiable, and it reflects the chain as it is at the time of the call.
   */
  public Set<String> keySet()
  {
    // Includes keys from the whole parent chain, not just this bundle's own keys.
    return (Collections.unmodifiableSet(getChainedKeyValueMap().keySet()));
  }

  /**
   * A properties file holds no metadata.
   */
  public Map<String, String> getMetadata( final String keyName)
  {
    // The same empty, immutable map is returned for every key, including keys the bundle does not
    // have.
    return (Collections.<String, String>emptyMap());
  }

  public Map<String, String> getKeyValueMap()
  {
    // This is a read-only view, so the entries can only be changed through putAll.
    return (Collections.unmodifiableMap(_keyValueMap));
  }

  /**
   * Failures are printed, leaving the bundle empty.
   */
  protected void parse( final URL url)
  {
    // try-with-resources closes the stream even when parsing fails.
    try( InputStream is = url.openStream() )
    {
      putAll(new PropertyResourceBundle(is));
    }
    catch( IOException e )
    {
      e.printStackTrace();
    }
  }

  /**
   * Takes the keys and values of the bundle, its parents' included.
   */
  protected void putAll( final ResourceBundle bundle)
  {
    // bundle.keySet() includes the parents' keys, so inherited values are flattened into this map.
    for( String key : bundle.keySet() )
    {
      // Existing entries are kept, and a key that is already present takes the new value.
      _keyValueMap.put(key, bundle.getString(key));
    }
  }

  // -- Private Members

  /**
   * <CODE>KeyName</CODE> -> <CODE>Value</CODE>
   */
  private final Map<String, String> _keyValueMap = new HashMap<String, String>();
}
