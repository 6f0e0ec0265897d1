/*
 * Stand-in for an exception of the metadata repository, which is not available here.
 */
package oracle.mds.naming;

public class InvalidReferenceException extends Exception
{
    public InvalidReferenceException(String message)
    {
        super(message);
    }
}
