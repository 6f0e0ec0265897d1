/*
 * Stand-in for the application's configuration, which is not available here. It keeps one
 * configuration map per namespace and the application's metadata repository instance.
 */
package oracle.adf.share;

import java.util.HashMap;
import java.util.Map;

public class ADFConfig
{
    private final Map<String, Map> _configObjects = new HashMap<String, Map>();
    private Object _mdsInstance;

    /**
     * @return the configuration of the namespace, or null when it is not configured
     */
    public Map getConfigObject(String namespace)
    {
        return _configObjects.get(namespace);
    }

    /**
     * Configures a namespace.
     */
    public void setConfigObject(String namespace, Map configObject)
    {
        _configObjects.put(namespace, configObject);
    }

    public Object getMDSInstance()
    {
        return _mdsInstance;
    }

    public void setMDSInstance(Object mdsInstance)
    {
        _mdsInstance = mdsInstance;
    }
}
