package oracle.javatools.resourcebundle;

import java.util.ResourceBundle;

import oracle.javatools.resourcebundle.impl.PropertiesResourceBundleWrapper;

/**
 * Read-only ResourceBundleWrapper over a java.util.ResourceBundle. Its bundle id is the bundle's
 * base name, so a registered override applies to it.
 */
public class ResourceBundleAdapter extends PropertiesResourceBundleWrapper
{
    /**
     * @param resourceBundle the bundle whose keys and values, its parents' included, are taken
     */
    public ResourceBundleAdapter(ResourceBundle resourceBundle)
    {
        // For a bundle loaded for fr_CA, this is the base name without a locale suffix. It is null
        // for bundles not loaded through ResourceBundle.getBundle.
        setBundleId(resourceBundle.getBaseBundleName());
        // This is a copy, so later changes to the source bundle do not show here.
        putAll(resourceBundle);
    }
}
