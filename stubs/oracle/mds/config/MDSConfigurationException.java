/*
 * Stand-in for an exception of the metadata repository, which is not available here.
 */
package oracle.mds.config;

public class MDSConfigurationException extends Exception
{
    public MDSConfigurationException(String message)
    {
        super(message);
    }
}
