/*
 * Holds one bundle id registered for override, with an overridden flag; the id is fixed at
 * construction, while the flag can be changed later through setOverridden.
 */
package oracle.javatools.resourcebundle;

/**
 * A bundle registered for override, with whether it is overridden.
 */
public class BundleRegistrationInfo
{
    private final String _bundleId;
    private boolean _overridden;

    public BundleRegistrationInfo(String bundleId, boolean overridden)
    {
        _bundleId = bundleId;
        _overridden = overridden;
    }

    public String getBundleId()
    {
        return _bundleId;
    }

    public boolean isOverridden()
    {
        return _overridden;
    }

    public void setOverridden(boolean overridden)
    {
        _overridden = overridden;
    }
}
