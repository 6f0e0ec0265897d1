/*
 * Loads, creates and prepares an application's XLIFF override bundle stored in MDS, and answers
 * override queries only when MDS has a customization configuration. The constructor reads the
 * bundle name and registered bundle list from adf-config. getOrCreateAppOverrideBundle then builds
 * candidate file names in a current style and an older style under resourcebundles/. It loads the
 * first name that exists, or creates the first current-style name, and hangs the bundle's parents
 * below it. _moRefName records which file became the override bundle. prepareDocument and
 * ensureLanguageSpecificParentCreated depend on _moRefName to swap in mutable documents and to add
 * a missing base file. A change listener on the bundle directory flushes the runtime bundle
 * manager.
 */
package oracle.javatools.resourcebundle;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.adf.share.ADFConfig;
import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.javatools.resourcebundle.impl.XliffResourceBundleWrapper;
import oracle.mds.config.MDSConfig;
import oracle.mds.config.MDSConfigurationException;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;
import oracle.mds.notifications.MOChangeEvent;
import oracle.mds.notifications.MOChangeListener;
import oracle.mds.notifications.NotificationManager;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AppBundleInfoRT extends AppBundleInfo
{
  /**
   * This private field, not the inherited one, is the name that readAdfConfig sets and
   * createAppOverrideFileNames reads.
   */
  private String _appBundleName;
  
  /**
   * Set only by readAdfConfig. While false, isBundleOverridden reports false for every id.
   */
  private boolean _custConfigExists;
  
  private MOChangeListener _moChangeListener;
  
  private Locale _adfContextLocale;
    
  /**
   * Name of the MDS file, without ".xlf", that backs the current override bundle. It is set when
   * the bundle is found or created, and changed when a base file is added.
   */
  private String _moRefName;

  private ADFLogger _logger = ADFLogger.createADFLogger(AppBundleInfoRT.class);
  
  private static final String OVERRIDE_BUNDLE_DIR = "xliffBundles/";
  
  private static final String OVERRIDE_TOP_LEVEL_DIR = "resourcebundles/";
  

  public AppBundleInfoRT(Object adfContext)
  {
    super();
    
    try
    {
      // A failure here is logged and not thrown, so the object still exists with whatever fields
      // were set before the failure.
      readAdfConfig();
    }
    catch (Exception e)
    {
      _logger.severe("failure reading adf-config.xml file in AppBundleInfoRT");
    }    
  }
  
  /**
   * Swaps each loaded bundle's document for its mutable MDS copy so that edits can be written
   * back. The language-less base file is ensured first, so _moRefName and the head of the parent
   * chain are final before they are looked up. Without an MDS session there is nothing to swap.
   */
  void prepareDocument()
  {
      MDSSession mdsSession = getMDSSession();
      if ((_appOverrideBundle != null) && (mdsSession != null))
      {
          ensureLanguageSpecificParentCreated();
          
          Document document = null;
          List<String> fileNames = new ArrayList<String>();
          fileNames.add(_moRefName);
          // A mutable object is requested so that edits to the swapped document can be written
          // through the session.
          CreateInfo createInfo = getMetadataObject(mdsSession, fileNames, true);
          if ((createInfo != null) && (createInfo.getMetadataObject() != null))
          {
              MetadataObject metadataObj = createInfo.getMetadataObject();
              
              document = metadataObj.getDocument();
              ((XliffResourceBundleWrapper)_appOverrideBundle).updateDocument(document);
              
              List<ResourceBundleWrapperRT> parentList = ((ResourceBundleWrapperRT)_appOverrideBundle).getParentChain();
              if ((parentList != null) && (parentList.size() > 0))
              {
                  // The head of the parent chain may be a different file from the override bundle
                  // itself, so its document is swapped separately.
                  ResourceBundleWrapperRT baseOverrideFile = parentList.get(0);
                  if (baseOverrideFile != _appOverrideBundle)
                  {
                      // first parent is not the same as override bundle
                      // thus need to update it as well
                      String baseId = baseOverrideFile.getBundleId();
                      fileNames.clear();
                      fileNames.add(baseId);
                      
                      CreateInfo baseCreateInfo = getMetadataObject(mdsSession, fileNames, true);
                      if ((baseCreateInfo != null) && (baseCreateInfo.getMetadataObject() != null))
                      {
                          MetadataObject baseMetadataObj = baseCreateInfo.getMetadataObject();
                          
                          Document baseDocument = baseMetadataObj.getDocument();
                          ((XliffResourceBundleWrapper)baseOverrideFile).updateDocument(baseDocument);
                      }                  
                  }
              }
          }
      }
  }
  
  private CreateInfo getMetadataObject(MDSSession mdsSession, List<String>fileNames, boolean requireMutableObject)
  {
      MetadataObject metadataObj = null;
      String fname = null;
      MOReference moref = null;
      // Names are tried in list order and the first one that exists wins. A name whose reference
      // cannot be built is skipped. A missing file, or one that cannot be updated, moves on to the
      // next name.
      for (String fName: fileNames)
      {
          fname = fName;
          moref = createMOReference(fName + ".xlf");
          if (moref != null)
          {
              try 
              {
                  if (requireMutableObject)
                  {
                      metadataObj = mdsSession.getMutableMO(moref, null, null);
                  } 
                  else 
                  {
                      metadataObj = mdsSession.getMetadataObject(moref, null, null);
                  }
              } 
              catch (MetadataNotFoundException mdnfEx) 
              {
                // not found under this name, try the next one
              }
              catch (UnsupportedUpdateException uuEx)
              {
                _logger.severe("UnsupportedUpdateException from AppBundleInfoRT.getMetadataObject()");
              }
              
          }
          if (metadataObj != null) 
          {
              break;
          }
      }
      // The returned name is the last name tried, so it is only meaningful when the object is
      // non-null. An empty list gives null for both.
      return new CreateInfo(metadataObj, fname);
  }
  
  public synchronized ResourceBundleWrapper getOrCreateAppOverrideBundle()
  {
      // Built lazily once. Without an MDS session this returns null, and the next call tries
      // again.
      if (_appOverrideBundle == null)
      {
          MDSSession mdsSession = getMDSSession();
          if (mdsSession != null)
          {
              List<String>[] fileNameStyles = createAppOverrideFileNames();
              MetadataObject metadataObj = null;
              String fname = null;
              List<String> nameSet = null;
              // Current-style names are searched before the old resourcebundles/ names, so a file
              // in both places resolves to the current one.
              for (List<String> nameStyleList : fileNameStyles)
              {
                  nameSet = nameStyleList;
                  CreateInfo cInfo = getMetadataObject(mdsSession, nameSet, false);
                  metadataObj = cInfo.getMetadataObject();
                  if (metadataObj != null)
                  {
                      fname = cInfo.getFileName();
                      _moRefName = fname;
                      break;
                  }
              }
              if (metadataObj == null)
              {
                  // When no candidate exists in either style, the first current-style name is
                  // created as an empty XLIFF file.
                  nameSet = fileNameStyles[0];
                  fname = nameSet.get(0);
                  metadataObj = createAppOverrideInMDS(mdsSession, fname + ".xlf");
              }
                  
              if (metadataObj != null)
              {
                  Document document = metadataObj.getDocument();
                  // The chosen name and the candidate list are combined to give the new bundle its
                  // list of parent names.
                  _appOverrideBundle = createAppBundle(document, fname, ResourceBundleUtils.createNewParentList(nameSet, fname));
                  // this will possibly create the parent bundles of the
                  // override bundle
                  createParentChain((XliffResourceBundleWrapper)_appOverrideBundle);
                      
                  // The listener is registered once per instance, on the xliffBundles directory. A
                  // change there flushes the runtime manager's cached bundles.
                  if (_moChangeListener == null)
                  {
                      _moChangeListener = new ResourceBundleMOChangeListener();
                      NotificationManager notificationMgr =
                        NotificationManager.get(mdsSession.getMDSInstance());
                      try
                      {
                          notificationMgr.registerListener(
                            "//"+OVERRIDE_BUNDLE_DIR, null, null, _moChangeListener, false);
                      }
                      catch (MDSConfigurationException mdsConfigEx)
                      {
                          _logger.severe("MDSConfigurationException from AppBundleInfoRT.getOrCreateAppOverrideBundle()");
                      }
                      
                   }
              }
          }
      }
     
      return _appOverrideBundle;
  }
  
  private void createParentChain(XliffResourceBundleWrapper bundle)
  {
      MDSSession mdsSession = getMDSSession();
      if (mdsSession != null)     
      {
          MetadataObject metadataObj = null;
          String fname = null;
          // Recurses down the parent names. Each level loads the first existing name from its list
          // and builds the next list from that name. The chain stops when a level's list is empty,
          // when no file is found, or when there is no session.
          List<String> parentNames = bundle.getParentList();
          CreateInfo cInfo = getMetadataObject(mdsSession, parentNames, false);
          metadataObj = cInfo.getMetadataObject();
          if (metadataObj != null)
          {
              fname = cInfo.getFileName();
              Document document = metadataObj.getDocument();
              XliffResourceBundleWrapper parent = 
                  (XliffResourceBundleWrapper)createAppBundle(document, fname,
                   ResourceBundleUtils.createNewParentList(parentNames, fname));
              bundle.setParent(parent);
              if (parent.getParentList().size() > 0)
              {
                  createParentChain(parent);
              }
          }
      }
  }

    public boolean isBundleOverridden(String bundleId)
    {
        // Without an MDS customization configuration no bundle counts as overridden, whatever the
        // registry says.
        if (!_custConfigExists)
        {
            return false;
        }
        return super.isBundleOverridden(bundleId);
    }


    public void flush() throws Exception
  {
  }

  public URL getAppOverrideURL()
  {
      return _appBundleURL;
  }

  protected void readAdfConfig() throws Exception
  {
    ADFConfig adfConfig = ResourceBundleUtils.getADFConfig();
    if (adfConfig != null)
    {
        MDSInstance mdsInstance = (MDSInstance)adfConfig.getMDSInstance();
        
        if (mdsInstance != null)
        {
            MDSConfig mdsConfig = mdsInstance.getMDSConfig();
            // The customization flag depends only on the MDS configuration carrying a
            // customization section.
            if ((mdsConfig != null) && (mdsConfig.getCustConfig() != null))
            {
                _custConfigExists = true;
            }
        }
      Map resourceBundleConfigMap = 
        adfConfig.getConfigObject(
          "http://xmlns.oracle.com/adf/resourcebundle/config");
      if (resourceBundleConfigMap != null)
      {
          String appBundleName =
                (String)resourceBundleConfigMap.get("applicationBundleName");
          if (appBundleName != null)
          {
              // Example: a configured name "resourcebundles/MyBundle" becomes "MyBundle", so the
              // prefix is not doubled when old-style names are built.
              if (appBundleName.startsWith(OVERRIDE_TOP_LEVEL_DIR))
              {
                  // if needed, remove the top level "resourcebundles/" from the
                  // OverrideBundle name
                  appBundleName = 
                      	appBundleName.substring(OVERRIDE_TOP_LEVEL_DIR.length());
              }
              _appBundleName = appBundleName;
          }
          // This replaces the registry with the configured list, which may be null. addBundle
          // recreates the list in that case.
          _bundleOverrideList = 
                (List<BundleRegistrationInfo>)resourceBundleConfigMap.get("bundleList");            
      }
    }
    // A freshly read configuration is treated as stored, so the object starts out clean.
    _dirty = false;
  }
  
  private MOReference createMOReference(String appOverrideFile)
  {
  	MOReference moref = null;
  	try 
    {
      // Returns null for an invalid reference. Callers treat null as "skip this name".
      moref = MOReference.create(appOverrideFile);
    } 
    catch (InvalidReferenceException invEx) 
    {
      _logger.severe("InvalidReferenceException from AppBundleInfoRT.createMOReference for: appOverrideFile");
    }
    catch (InvalidReferenceTypeException invRefTypeEx)
    {
      _logger.severe("InvalidReferenceTypeException from AppBundleInfoRT.createMOReference for: appOverrideFile");
    }
    return moref;
  }
  
  
  private static MDSSession getMDSSession()
  {
      ADFContext adfcontext = ResourceBundleUtils.getADFContext();
      if (adfcontext != null)
      {
          // Null when there is no ADF context or the context has no MDS session. Every MDS
          // operation in this class is skipped in that case.
          Object mdsSessionObj = adfcontext.getMDSSessionAsObject();
          if (mdsSessionObj != null)
          {
              return (MDSSession)mdsSessionObj;
          }
      }
      return null;    
  }
  
  private MetadataObject createAppOverrideInMDS(MDSSession mdsSession, String appOverrideFile)
  {
      MetadataObject metadataObj = null;

      try
      {
        // Builds a minimal XLIFF tree: an xliff element holding a file element, tagged with the
        // JVM default language and named after the file, with an empty body.
        XMLDocument document = new XMLDocument();
        document.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns");
        Element xliffElement = XliffResourceBundleUtils.createXliffElement(document);
        Element fileElement =
          XliffResourceBundleUtils.createFileElement(document, Locale.getDefault().getLanguage(),
                                                     appOverrideFile);
        xliffElement.appendChild(fileElement);
        Element bodyElement = XliffResourceBundleUtils.createBodyElement(document);
        fileElement.appendChild(bodyElement);
        document.appendChild(xliffElement);

        // flushChanges writes the new object through to the store right away. Any exception is
        // logged and yields null.
        metadataObj = mdsSession.createMetadataObject(appOverrideFile, document);
        // For example, "/AppOverrideBundle.xlf" gives "/AppOverrideBundle".
        _moRefName = appOverrideFile.replace(".xlf", "");
        mdsSession.flushChanges();
      }
      catch (Exception ex)
      {
        _logger.warning("Exception thrown from AppBundleInfoRT.createAppOverrideInMDS()");
      }
      return metadataObj;      
  }
  
  private void ensureLanguageSpecificParentCreated()
  {
      List<String>[] fileNameStyles = createAppOverrideFileNames();
      for (List<String> nameStyleList : fileNameStyles)
      {
          for (int i = 0; i < nameStyleList.size(); i++)
          {
              String name = nameStyleList.get(i);
              // A match past index 0 means the override bundle was loaded from a language-specific
              // file while the first candidate, the base file, is absent.
              if ((name.equals(_moRefName)) && (i > 0))
              {
                  // we are missing the language-less file
                  // need to create parent for all language extensions to succeed
                  String baseFname = nameStyleList.get(0);
                  MDSSession mdsSession = getMDSSession();
                  // On success createAppOverrideInMDS moves _moRefName to the base name. That is
                  // why prepareDocument must call this method before it looks _moRefName up.
                  MetadataObject mdo = createAppOverrideInMDS(mdsSession, baseFname + ".xlf");
                  if (mdo == null)
                  {
                      // the base file could not be made, the chain stays as it is
                      _moRefName = name;
                      return;
                  }
                  Document mdoDocument = mdo.getDocument();
                  List<String> pList = new ArrayList<String>(1);
                  pList.add(name);
                  // The new base bundle becomes the override bundle. The previously loaded bundle
                  // becomes its parent, with the matched name as its only parent name.
                  ResourceBundleWrapperRT parent = (ResourceBundleWrapperRT)_appOverrideBundle;
                  _appOverrideBundle = createAppBundle(mdoDocument, baseFname, pList);
                  ((XliffResourceBundleWrapper)_appOverrideBundle).setParent(parent);
                  
                  
                  break;
              }
          }
      }     
  }
  
  private ResourceBundleWrapper createAppBundle(Document document, String bundleId, List<String> parentChain)
  {
      // Id, key generator, writable flag and parent list are all set before parse, so parsing sees
      // the complete configuration.
      XliffResourceBundleWrapper appBundle = new XliffResourceBundleWrapper();
      appBundle.setBundleId(bundleId);
      appBundle.setKeyGenerator(new DefaultResourceKeyGenerator());
      appBundle.setWritable(true);
      appBundle.setParentList(parentChain);
      appBundle.parse(document);
      return appBundle;
  }
  
   private List<String>[] createAppOverrideFileNames()
    {
        // Index 0 holds current-style names and index 1 holds old-style names. Lookups rely on
        // this order.
        List[] fileNamesArray = new List[2];
        if (_appBundleName == null)
        {
            _appBundleName = "AppOverrideBundle";
        }
        // The locale falls back first to BundleFactory's default, which is the ADF context locale
        // and otherwise the JVM default.
        Locale locale = _adfContextLocale;
        if (locale == null)
        {
            locale = BundleFactory.getDefaultLocale();
        }
        
        List<String> fileNames = 
            ResourceBundleManagerRT.buildCandidateList("/" + _appBundleName, 
                  locale);
        fileNamesArray[0] = fileNames;
        // Backward compatible names under the old top level directory
        List<String> oldStyleNames = new ArrayList<String>();
        int numEntries = fileNames.size();
        for (int i = 0; i < numEntries; i++)
        {
            String fname = fileNames.get(i);
            // Drops the leading slash and prefixes the old directory. For example,
            // "/AppOverrideBundle" becomes "/resourcebundles/AppOverrideBundle".
            fname = "/"+OVERRIDE_TOP_LEVEL_DIR + fname.substring(1);
            oldStyleNames.add(fname);
        }
        fileNamesArray[1] = oldStyleNames;
        return fileNamesArray;
    }
  
    private static class ResourceBundleMOChangeListener implements MOChangeListener
    {
        public ResourceBundleMOChangeListener()
        {
        }

        public void metadataObjectChanged(MOChangeEvent event, MDSInstance mdsInstance)
        {
          // Any change under the watched directory flushes every cached bundle, not just the
          // changed one.
          ResourceBundleManagerRT rtMgr = 
            (ResourceBundleManagerRT)ResourceBundleManager.getResourceBundleManager();
          rtMgr.flush();  
        }      
    }
   
   /**
    * Pairs a looked-up metadata object with the file name that was tried last.
    */
   private static class CreateInfo
    {
        private MetadataObject _metadataObj;
        
        private String _fname;
        
        public CreateInfo(MetadataObject metadataObject, String fname)
        {
            _metadataObj = metadataObject;
            _fname = fname;
        }
        
        public MetadataObject getMetadataObject()
        {
            return _metadataObj;
        }
        
        public String getFileName()
        {
            return _fname;
        }
        
    }
}
