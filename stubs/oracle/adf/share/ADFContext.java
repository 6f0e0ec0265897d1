/*
 * Stand-in for the framework's per-request context, which is not available here. It holds the
 * locale, the application configuration and the metadata session that the host makes current
 * for the running thread.
 */
package oracle.adf.share;

import java.util.Locale;

public class ADFContext
{
    private static final ThreadLocal<ADFContext> _current = new ThreadLocal<ADFContext>();

    private final ADFConfig _adfConfig;
    private final Locale _locale;
    private final Object _mdsSession;

    /**
     * Creates a context; the host makes it current with setCurrent.
     */
    public ADFContext(ADFConfig adfConfig, Locale locale, Object mdsSession)
    {
        _adfConfig = adfConfig;
        _locale = locale;
        _mdsSession = mdsSession;
    }

    /**
     * @return the context current for this thread, or null when none is
     */
    public static ADFContext getCurrent()
    {
        return _current.get();
    }

    /**
     * Makes the context current for this thread; null leaves no context current.
     */
    public static void setCurrent(ADFContext adfContext)
    {
        _current.set(adfContext);
    }

    public Locale getLocale()
    {
        return _locale;
    }

    public Object getMDSSessionAsObject()
    {
        return _mdsSession;
    }

    public ADFConfig getADFConfig()
    {
        return _adfConfig;
    }
}
