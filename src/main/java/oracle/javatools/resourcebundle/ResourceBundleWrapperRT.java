package oracle.javatools.resourcebundle;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * This is the runtime implementation of the ResourceBundleWrapper. Concrete implementations of this
 * class parse their content in the implementation of parse(URL url) and expose it through
 * getKeyValueMap().
 */
public abstract class ResourceBundleWrapperRT implements ResourceBundleWrapper {

    /**
     * Selects how findKeys matches. CONTAINS_KEY tests the key, EXACT_MATCH and CONTAINS_MATCH
     * test the value, and METADATA_MATCH tests the metadata.
     */
    protected enum SearchType {
        EXACT_MATCH,
        CONTAINS_MATCH,
        METADATA_MATCH,
        CONTAINS_KEY
    }

    private String _bundleId;
    private ResourceBundleKeyGenerator _keyGenerator;
    /**
     * Starts empty, which means "no parent". A null list makes getParent throw.
     */
    private List<String> _parentList = new ArrayList<String>();
    protected ResourceBundleWrapperRT _parent;

    public abstract Map<String,String> getKeyValueMap();

    /**
     * Parsing happens eagerly when the URL is set, so the caller's thread pays the load cost.
     */
    public void setURL(URL url) {
        parse(url);
    }

    @Override
    public void setBundleId(String bundleId) {
        _bundleId = bundleId;
    }

    @Override
    public String getBundleId() {
        return _bundleId;
    }

    protected abstract void parse(URL url);

    protected Set<String> findKeys(ResourceBundleWrapperRT.SearchType searchType,
                                   Object searchConstraint) {
        // The search runs over the merged view of the whole ancestor chain, where a child value
        // overrides its parent's.
        Map<String,String> flattenedParentMap = getChainedKeyValueMap();
        
        Set<String> resultSet = new HashSet<String>();
        // Search the keyValueMap key set.
        Set<String> keySet = flattenedParentMap.keySet();
        if (keySet != null) {
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String text = flattenedParentMap.get(key);
                if (searchType == SearchType.CONTAINS_KEY) {
                    // Check if key contains specified text, add to result set if it
                    // does.
                    if (key.indexOf((String)searchConstraint) != -1)
                        resultSet.add(key);
                } else if (searchType == SearchType.EXACT_MATCH) {
                    // Check if the text equals the searchConstraint.
                    if (text != null && text.equals(searchConstraint))
                        resultSet.add(key);
                } else if (searchType == SearchType.CONTAINS_MATCH) {
                    // Check if the text contains the searchConstraint.
                    if (text != null && text.indexOf((String)searchConstraint) != -1)
                        resultSet.add(key);
                } else if (searchType == SearchType.METADATA_MATCH) {
                    // Get the metadata for this key.
                    Map<String,String> metadata = getMetadataFromParentChain(key);
                    // The metadata comes from the nearest bundle in the chain whose getString
                    // succeeds for the key.
                    if (ResourceBundleUtils.isMetadataEqual(metadata,
                                                            (Map<String,String>)searchConstraint))
                        resultSet.add(key);
                }
            }
        }

        // An empty result is the shared immutable empty set, while a non-empty result is a fresh
        // mutable set.
        if (resultSet.size() > 0)
            return resultSet;
        else
            return Collections.EMPTY_SET;      
    }

    @Override
    public void setKeyGenerator(ResourceBundleKeyGenerator generator) {
        _keyGenerator = generator;
    }

    @Override
    public ResourceBundleKeyGenerator getKeyGenerator() {
        return _keyGenerator;
    }

    public void setParentList(List<String> parentList) {
        _parentList = parentList;
    }

    /**
     * Returns the value that's mapped to the key by asking the parent bundles in turn.
     * @param key The key to look up
     * @return The string that is mapped to the key
     * @throws MissingResourceException if no parent has a value for the key
     */
    @Override
    public String getString(String key) {
        // Ask my parents.
        ResourceBundleWrapperRT bundle = getParent();

        // This base version never checks this bundle's own values. Subclasses must check their own
        // map before calling it.
        while (bundle != null) {
            try {
                return bundle.getString(key);
            } catch (MissingResourceException mre) {
                bundle = bundle.getParent();
            }
        }
        throw new MissingResourceException("key not found", getClass().getName(), key);
    }

    protected Map<String,String> getMetadataFromParentChain(String key) {
        // Ask myself and my parents.
        ResourceBundleWrapperRT bundle = this;

        while (bundle != null) {
            try {
                // Check that I have this key.
                bundle.getString(key);
                return bundle.getMetadata(key);
            } catch (MissingResourceException mre) {
                // Go to my parent.
                bundle = bundle.getParent();
            }
        }
        throw new MissingResourceException("metadata not found", getClass().getName(), key);
    }

    /**
     * Returns a map that is the aggregation of all the parent key-value maps and its own.
     * @return A map that is the aggregation of all the parent key-value maps and its own.
     */
    public Map<String,String> getChainedKeyValueMap() {
        //build the ancestor list from the current bundle
        List<ResourceBundleWrapperRT> childToParentChain = getParentChain();
        ChainedKeyValueMap chainedMap = new ChainedKeyValueMap();
        // add from the root down to this bundle, so the more specific value wins
        for (int i = 0; i < childToParentChain.size(); i++) {
            ResourceBundleWrapperRT rtBundle = childToParentChain.get(i);
            chainedMap.addKeyValueMap(rtBundle.getKeyValueMap());
        }
        return chainedMap;
    }

    /**
     * Synchronized so the parent is resolved and cached at most once per wrapper. This call may
     * take the manager's map lock while holding this wrapper's lock.
     */
    protected synchronized ResourceBundleWrapperRT getParent() {
        if (_parent != null) {
            return _parent;
        }
        
        if ( _parentList == null )
            throw new IllegalStateException("asking for a parent when there's no parent list");
            
        if (_parentList.size() == 0) {
            // no parent
            return null;
        }
        
        ResourceBundleManager rbMgr = ResourceBundleManager.getResourceBundleManager();
        ResourceBundleManagerRT rtMgr = (ResourceBundleManagerRT)rbMgr;
        // May return null if no parent candidate resolves. Null is not cached, so the lookup is
        // repeated on each call.
        _parent = rtMgr.getParentBundle(_parentList);
        return _parent;
    }

    /**
     * Returns this bundle and all its ancestors, ordered from the root bundle down to
     * this bundle.
     * @return A list of ancestors for this bundle, with self as the last item in the list
     */
    public List<ResourceBundleWrapperRT> getParentChain() {
        List<ResourceBundleWrapperRT> childToParentChain =
            new ArrayList<ResourceBundleWrapperRT>();
        ResourceBundleWrapperRT currBundle = this;
        // get self and all parents
        while (currBundle.getParent() != null) {
            // Inserting at the front gives the order root first and self last. getParent is called
            // twice for each step, which is cheap only once the parent is cached.
            childToParentChain.add(0, currBundle);
            currBundle = currBundle.getParent();
        }
        // add the root bundle
        childToParentChain.add(0, currBundle);
        return childToParentChain;
    }
    
    /**
     * Returns the parent list.  This list will contain a list of bundle
     * ids representing the parent collection of the relationship I'm a part of.
     * @return a list of parent ids
     */
    protected List<String> getParentList() {
        return _parentList;
    }

    @Override
    public boolean addEntry(String key, String text, Map<String,String> metadata) {
        throw new UnsupportedOperationException("runtime does not support changes");
    }

    @Override
    public ResourceBundleOperationResult addEntryNoDialog(String key, String text,
                                                          Map<String,String> metadata) {
        return new ResourceBundleOperationResult(false,
                                                 "runtime does not support changes");
    }


    @Override
    public String addEntry(String text, Map<String,String> metadata) {
        throw new UnsupportedOperationException("runtime does not support changes");
    }

    @Override
    public boolean deleteEntry(String key) {
        throw new UnsupportedOperationException("runtime does not changes");

    }


    @Override
    public boolean updateEntry(String key, String text, Map<String,String> metadata) {
        throw new UnsupportedOperationException("runtime does not support changes");
    }

    @Override
    public ResourceBundleOperationResult updateEntryNoDialog(String key, String text,
                                                             Map<String,String> metadata) {
        return new ResourceBundleOperationResult(false,
                                                 "runtime does not support changes");
    }

    @Override
    public void addResourceBundleListener(ResourceBundleListener listener) {
        throw new UnsupportedOperationException("runtime does not support listeners");

    }

    @Override
    public void removeResourceBundleListener(ResourceBundleListener listener) {
        throw new UnsupportedOperationException("runtime does not support listeners");
    }

  
}
