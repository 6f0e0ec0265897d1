package oracle.javatools.resourcebundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.adf.share.ADFConfig;
import oracle.adf.share.ADFContext;

/**
 * Static helpers shared by the runtime bundle classes.
 */
public final class ResourceBundleUtils
{
    private ResourceBundleUtils()
    {
    }

    /**
     * Returns the ids that follow bundleId in the chain, the less specific ones. For example
     * [M_fr_CA, M_fr, M] and M_fr give [M].
     * @return a new list, empty when the chain is null or does not hold bundleId
     */
    public static List<String> createNewParentList(List<String> chain, String bundleId)
    {
        List<String> parentList = new ArrayList<String>();
        // indexOf compares with equals and uses the first occurrence. A null chain is treated as
        // not holding the id.
        int index = (chain != null) ? chain.indexOf(bundleId) : -1;
        if (index != -1)
        {
            // The subList view is copied, so callers can change the result without touching the
            // chain. A bundleId at the end of the chain gives an empty list.
            parentList.addAll(chain.subList(index + 1, chain.size()));
        }
        return parentList;
    }

    /**
     * @return the current context, or null
     */
    public static ADFContext getADFContext()
    {
        return ADFContext.getCurrent();
    }

    /**
     * @return the configuration of the current context, or null without a context
     */
    public static ADFConfig getADFConfig()
    {
        ADFContext adfContext = getADFContext();
        return (adfContext != null) ? adfContext.getADFConfig() : null;
    }

    /**
     * @return the AppBundleInfo of the current context, or null when there is no factory or it
     *   fails
     */
    public static AppBundleInfo getAppBundleInfo()
    {
        // Without an installed factory this returns null and no AppBundleInfo is created.
        AppBundleInfoFactory factory = ResourceBundleManager.getAppBundleInfoFactory();
        if (factory != null)
        {
            try
            {
                return factory.createAppBundleInfo(getADFContext());
            }
            catch (InstantiationException iex)
            {
                // The failure is printed and null is returned, so every caller must handle null.
                iex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @return true when both are null or empty, or equal as maps
     */
    public static boolean isMetadataEqual(Map<String,String> metadata1, Map<String,String> metadata2)
    {
        // Null and empty count as equal here, so null against {} is true, while {a=1} against null
        // is false.
        if (metadata1 == null || metadata1.isEmpty())
        {
            return metadata2 == null || metadata2.isEmpty();
        }
        return metadata1.equals(metadata2);
    }
}
