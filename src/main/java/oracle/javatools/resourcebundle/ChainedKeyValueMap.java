package oracle.javatools.resourcebundle;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Read-only merged view of the key-value maps of a bundle chain. Maps are added from the root
 * bundle down to the child, and a later map's value replaces an earlier one's.
 */
public class ChainedKeyValueMap extends AbstractMap<String,String>
{
    private final Map<String,String> _map = new HashMap<String,String>();

    /**
     * Adds the entries of a less specific bundle's map before those of a more specific one.
     */
    public void addKeyValueMap(Map<String,String> keyValueMap)
    {
        // A null map is skipped, so a bundle without its own map leaves the merged view unchanged.
        if (keyValueMap != null)
        {
            // A later map's value replaces an earlier one's. For example, {a=1, b=2} followed by
            // {b=3} gives {a=1, b=3}.
            _map.putAll(keyValueMap);
        }
    }

    @Override
    public String get(Object key)
    {
        return _map.get(key);
    }

    @Override
    public Set<Map.Entry<String,String>> entrySet()
    {
        // The entries are read-only, so setValue on any of them throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(_map).entrySet();
    }
}
