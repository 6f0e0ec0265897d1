package oracle.javatools.resourcebundle;

import oracle.adf.share.ADFContext;

/**
 * Gives the AppBundleInfo of an application.
 */
public interface AppBundleInfoFactory
{
    /**
     * @param adfContext the context of the application, or null
     * @return the AppBundleInfo of the application
     */
    public AppBundleInfo createAppBundleInfo(ADFContext adfContext) throws InstantiationException;
}
