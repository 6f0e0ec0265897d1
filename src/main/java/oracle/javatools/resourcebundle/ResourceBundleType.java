package oracle.javatools.resourcebundle;

/**
 * A kind of resource bundle file, such as .properties, and the wrapper that reads it.
 */
public abstract class ResourceBundleType
{
    /**
     * These fields have no setters here, so a subclass must assign them; any field left unassigned
     * reads null.
     */
    protected String _id;
    protected String _displayName;
    protected String _extension;

    /**
     * @return the file extension of this bundle type, such as ".properties"
     */
    public String getExtension()
    {
        // This is null until a subclass sets _extension.
        return _extension;
    }

    /**
     * Creates a wrapper for a bundle of this type.
     * @return a new bundle wrapper
     */
    public abstract ResourceBundleWrapper getResourceBundleWrapperInstance() throws ClassNotFoundException,
                                                                                   InstantiationException,
                                                                                   IllegalAccessException;
}
