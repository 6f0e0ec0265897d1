/*
 * Stand-in for an exception of the metadata repository, which is not available here.
 */
package oracle.mds.exception;

public class UnsupportedUpdateException extends Exception
{
    public UnsupportedUpdateException(String message)
    {
        super(message);
    }
}
