/*
 * Stand-in for an exception of the metadata repository, which is not available here.
 */
package oracle.mds.core;

public class MetadataNotFoundException extends Exception
{
    public MetadataNotFoundException(String message)
    {
        super(message);
    }
}
