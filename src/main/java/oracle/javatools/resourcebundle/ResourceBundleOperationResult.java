package oracle.javatools.resourcebundle;

/**
 * The outcome of a bundle change made without a dialog.
 */
public class ResourceBundleOperationResult
{
    /**
     * Both fields are final, so a result never changes after it is built. The message may be null
     * even when the change was made.
     */
    private final boolean _result;
    private final String _message;

    /**
     * @param result true if the change was made
     * @param message a message for the user, or null
     */
    public ResourceBundleOperationResult(boolean result, String message)
    {
        _result = result;
        _message = message;
    }

    /**
     * @return true if the change was made
     */
    public boolean getResult()
    {
        return _result;
    }

    /**
     * @return a message for the user, or null
     */
    public String getMessage()
    {
        return _message;
    }
}
