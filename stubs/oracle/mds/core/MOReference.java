/*
 * Stand-in for a reference to a document in the metadata repository, which is not available
 * here.
 */
package oracle.mds.core;

import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;

public class MOReference
{
    private final String _path;

    private MOReference(String path)
    {
        _path = path;
    }

    /**
     * @param path an absolute document path such as /dir/name.xlf
     * @throws InvalidReferenceException when the path is not absolute
     * @throws InvalidReferenceTypeException when the path names a folder, not a document
     */
    public static MOReference create(String path)
        throws InvalidReferenceException, InvalidReferenceTypeException
    {
        if (path == null || !path.startsWith("/"))
        {
            throw new InvalidReferenceException(path);
        }
        if (path.endsWith("/"))
        {
            throw new InvalidReferenceTypeException(path);
        }
        return new MOReference(path);
    }

    String getPath()
    {
        return _path;
    }
}
