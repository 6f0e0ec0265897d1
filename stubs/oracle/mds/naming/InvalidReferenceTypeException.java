/*
 * Stand-in for an exception of the metadata repository, which is not available here.
 */
package oracle.mds.naming;

public class InvalidReferenceTypeException extends Exception
{
    public InvalidReferenceTypeException(String message)
    {
        super(message);
    }
}
