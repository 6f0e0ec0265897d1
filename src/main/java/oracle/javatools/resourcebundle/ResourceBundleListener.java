package oracle.javatools.resourcebundle;

/**
 * Listens to the changes of a bundle.
 */
public interface ResourceBundleListener
{
}
