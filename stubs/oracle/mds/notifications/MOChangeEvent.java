/*
 * Stand-in for the metadata repository's change event, which is not available here.
 */
package oracle.mds.notifications;

public class MOChangeEvent
{
    private final String _path;

    public MOChangeEvent(String path)
    {
        _path = path;
    }

    /**
     * @return the path of the changed document
     */
    public String getPath()
    {
        return _path;
    }
}
