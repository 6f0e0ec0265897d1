package oracle.javatools.resourcebundle;

import java.util.List;

/**
 * Makes the bundles that chain the application's overrides in front of a base bundle, and keeps
 * the list of bundles the application overrides.
 */
public abstract class ChainedBundleFactory
{
    /**
     * @return the bundle of the given id, chained to the overrides when they apply to it
     */
    public abstract ResourceBundleWrapper getBundle(String bundleId);

    /**
     * @return the base bundle, chained to the overrides when they apply to it
     */
    public abstract ResourceBundleWrapper getBundle(ResourceBundleWrapper baseDocument);

    /**
     * @return the bundles registered for override
     */
    public abstract List<BundleRegistrationInfo> getBundleList();

    /**
     * Registers a bundle for override.
     */
    public abstract void addBundle(String resourceBundleId);

    /**
     * Unregisters a bundle for override.
     */
    public abstract void removeBundle(String resourceBundleId);

    /**
     * Stores the pending changes.
     */
    public abstract void flushChanges();
}
