package oracle.javatools.resourcebundle;

/**
 * Marks a bundle that chains the application's overrides in front of a base bundle.
 */
public interface ChainedResourceBundleMarker
{
}
