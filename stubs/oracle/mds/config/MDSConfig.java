/*
 * Stand-in for the metadata repository's configuration, which is not available here. It tells
 * whether customization is configured.
 */
package oracle.mds.config;

public class MDSConfig
{
    private final Object _custConfig;

    /**
     * @param custConfig the customization configuration, or null when there is none
     */
    public MDSConfig(Object custConfig)
    {
        _custConfig = custConfig;
    }

    public Object getCustConfig()
    {
        return _custConfig;
    }
}
