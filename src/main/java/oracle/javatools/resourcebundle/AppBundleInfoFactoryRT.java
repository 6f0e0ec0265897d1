package oracle.javatools.resourcebundle;

import java.util.Map;
import java.util.WeakHashMap;

import oracle.adf.share.ADFConfig;
import oracle.adf.share.ADFContext;

/**
 * Runtime factory that keeps one AppBundleInfoRT per application, known by its configuration, so
 * the registration list and the override bundle last from one lookup to the next.
 */
public class AppBundleInfoFactoryRT implements AppBundleInfoFactory
{
    /**
     * A WeakHashMap accepts a null key, so all callers without a configuration share a single
     * entry.
     */
    private final Map<ADFConfig, AppBundleInfo> _appBundleInfoMap = new WeakHashMap<ADFConfig, AppBundleInfo>();

    /**
     * @param adfContext the context of the application; null stands for one application too
     * @return the AppBundleInfoRT of the application, created on the first call
     */
    @Override
    public synchronized AppBundleInfo createAppBundleInfo(ADFContext adfContext) throws InstantiationException
    {
        // A null context and a context with a null configuration both map to the null key.
        ADFConfig adfConfig = (adfContext != null) ? adfContext.getADFConfig() : null;
        AppBundleInfo appBundleInfo = _appBundleInfoMap.get(adfConfig);
        if (appBundleInfo == null)
        {
            appBundleInfo = new AppBundleInfoRT(adfContext);
            _appBundleInfoMap.put(adfConfig, appBundleInfo);
        }
        return appBundleInfo;
    }
}
