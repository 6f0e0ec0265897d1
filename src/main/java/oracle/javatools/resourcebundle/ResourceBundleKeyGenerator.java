package oracle.javatools.resourcebundle;

/**
 * Makes the key for a text that is added to a bundle.
 */
public interface ResourceBundleKeyGenerator
{
    /**
     * @param bundle the bundle the text is added to
     * @param text the text
     * @return a key that the bundle does not hold yet
     */
    public String createKeyNameFromText(ResourceBundleWrapper bundle, String text);
}
