/*
 * Stand-in for the framework's logger, which is not available here. It hands on to
 * java.util.logging.
 */
package oracle.adf.share.logging;

import java.util.logging.Logger;

public class ADFLogger
{
    private final Logger _logger;

    private ADFLogger(Logger logger)
    {
        _logger = logger;
    }

    public static ADFLogger createADFLogger(Class clazz)
    {
        return new ADFLogger(Logger.getLogger(clazz.getName()));
    }

    public void severe(String message)
    {
        _logger.severe(message);
    }

    public void warning(String message)
    {
        _logger.warning(message);
    }
}
