package oracle.javatools.resourcebundle;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A java.util.ResourceBundle over a runtime bundle's keys and values.
 */
public class ResourceBundleRT extends ResourceBundle
{
    private final Map<String,String> _keyValueMap;

    /**
     * @param keyValueMap the keys and values of the bundle
     */
    public ResourceBundleRT(Map<String,String> keyValueMap)
    {
        // The map is kept as it is given, not copied, so later changes to it show through this
        // bundle.
        _keyValueMap = keyValueMap;
    }

    /**
     * @param bundle the bundle whose keys and values are taken
     */
    public ResourceBundleRT(ResourceBundleWrapper bundle)
    {
        // This is a snapshot of the wrapper's effective values at construction. Entries added to
        // the wrapper afterwards are not seen.
        _keyValueMap = new HashMap<String,String>();
        for (String key : bundle.keySet())
        {
            _keyValueMap.put(key, bundle.getString(key));
        }
    }

    @Override
    protected Object handleGetObject(String key)
    {
        // Returning null lets ResourceBundle.getObject try its parent and, failing that, throw
        // MissingResourceException.
        return _keyValueMap.get(key);
    }

    @Override
    public Enumeration<String> getKeys()
    {
        return Collections.enumeration(_keyValueMap.keySet());
    }
}
