/*
 * Keeps an application's registry of resource bundle ids, each with an overridden flag, and a
 * dirty flag that records whether that registry has changed since it was last stored. Subclasses
 * supply the override bundle, its URL, storing, and loading from configuration. Every lookup by id
 * goes through findBundleById, which accepts either the registered id or that id followed by a
 * candidate extension. So adding, removing, updating and the overridden query all share one
 * matching rule.
 */
package oracle.javatools.resourcebundle;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AppBundleInfo 
{
  /** 
   * List of registered bundles with their overridden flag
   */
  protected List<BundleRegistrationInfo> _bundleOverrideList = new ArrayList<BundleRegistrationInfo>();

  /**
   * flag of whether the object has been changed since the last update to store or not
   */
  protected boolean _dirty;
  
  /**
   * The application override bundle that is unique per application MDS instance
   */
  protected ResourceBundleWrapper _appOverrideBundle;
  
   /**
   * name for an override bundle to be stored in the MDS/adf-config
   */
  protected String _appBundleName;
  
  
  /**
   * URL for the application override bundle
   */
  protected URL _appBundleURL;
  
  /**
   * OVERRIDE_BUNDLE_NAME_PORTION - default for the override bundle name
   * portion.
   */
  protected static final String OVERRIDE_BUNDLE_NAME_PORTION = "OverrideBundle";
  
  public AppBundleInfo()
  {
      
  }
  
  public abstract ResourceBundleWrapper getOrCreateAppOverrideBundle();
  
  public abstract void flush() throws Exception;
  
  public abstract URL getAppOverrideURL();
  
  protected abstract void readAdfConfig() throws Exception;
  


    public List<BundleRegistrationInfo> getBundleList() 
  {
    return _bundleOverrideList;
  }
  
  /**
   * addBundle adds bundleId to bundleInfo with the associated overridden flag
   * @param bundleId
   * @param override
   */
  public synchronized  void addBundle(String bundleId, boolean override)
  {
      // A duplicate is ignored. When the id, or a registered id plus an extension, already
      // matches, nothing is added and _dirty keeps its old value.
      int index = findBundleById(bundleId);
      if (index == -1)
      {
          // The list may have been replaced by a null value from configuration, so it is recreated
          // here before the first add.
          if (_bundleOverrideList == null)
          {
              _bundleOverrideList = new ArrayList<BundleRegistrationInfo>();
          }
          _bundleOverrideList.add(new BundleRegistrationInfo(bundleId, override));
          _dirty = true;
      }
  }
  
  public synchronized  void removeBundle(String bundleId)
  {
      // An unknown id leaves both the list and the dirty flag unchanged. A null list also gives
      // -1, so remove is never reached in that case.
      int index = findBundleById(bundleId);
      if (index != -1)
      {
          _bundleOverrideList.remove(index);
          _dirty = true;
      }
  }
  
  public synchronized  void updateBundle(String bundleId, boolean override)
  {
      int index = findBundleById(bundleId);
      if (index != -1)
      {
          // Changes the flag on the stored entry in place. An unknown id is ignored.
          BundleRegistrationInfo regInfo = _bundleOverrideList.get(index);
          regInfo.setOverridden(override);
      }
      
  }
  
  private boolean isBundleRegistered(String regBundleId, String bundleId)
  {
      boolean retval = false;
      // Matches in one of two ways: the query equals the registered id, or it equals the
      // registered id followed by one of the candidate extensions. For example, a registered R
      // with an extension X matches the queries R and RX.
      if (regBundleId.equals(bundleId))
      {
          retval = true;
      }
      else
      {
          List<String> extensionList = 
            ResourceBundleManagerRT.buildCandidateExtensionList(null);
          if (extensionList != null)
          {
              Iterator<String> iterator = extensionList.iterator();
              while (iterator.hasNext())
              {
                  String extension = iterator.next();
                  String bundleIdExtension = regBundleId + extension;
                  if (bundleIdExtension.equals(bundleId))
                  {
                      retval = true;
                      break;
                  }
              }
          }
      }
      return retval;
  }
  
  private int findBundleById(String bundleId)
  {
      int retval = -1;
      if (_bundleOverrideList != null)
      {
          // Linear scan that returns the first matching index, so where ids overlap the earliest
          // registration wins. -1 means no match was found or there is no list.
          for (int i = 0; i < _bundleOverrideList.size(); i++)
          {
              BundleRegistrationInfo regInfo = _bundleOverrideList.get(i);
              if (isBundleRegistered(regInfo.getBundleId(), bundleId))
              {
                  retval = i;
                  break;
              }
          }
      }
      return retval;
  }
   
  public boolean isBundleOverridden(String bundleId)
  {
      boolean retval = false;
      // An unregistered id reports false rather than failing.
      int index = findBundleById(bundleId);
      if (index != -1)
      {
          BundleRegistrationInfo regInfo = _bundleOverrideList.get(index);
          retval = regInfo.isOverridden();
      }
      return retval;
  }
  
  public boolean isDirty()
  {
      return _dirty;
  }
  
  
  public void setDirty(boolean dirty)
  {
      _dirty = dirty;
  }
}
