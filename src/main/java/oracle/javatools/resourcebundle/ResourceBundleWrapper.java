package oracle.javatools.resourcebundle;

import java.util.Map;
import java.util.Set;

/**
 * A resource bundle whose entries can be looked up, searched and, where the bundle allows it,
 * changed.
 */
public interface ResourceBundleWrapper
{
    /**
     * @param bundleId the id of the bundle, such as a.b.Msgs_fr
     */
    public void setBundleId(String bundleId);

    /**
     * @return the id of the bundle
     */
    public String getBundleId();

    /**
     * @param generator the generator that makes keys for addEntry(text, metadata)
     */
    public void setKeyGenerator(ResourceBundleKeyGenerator generator);

    /**
     * @return the generator that makes keys for addEntry(text, metadata)
     */
    public ResourceBundleKeyGenerator getKeyGenerator();

    /**
     * @return the text of the key
     * @throws java.util.MissingResourceException if the key has no text
     */
    public String getString(String key);

    /**
     * Adds an entry.
     * @return true if the entry was added
     */
    public boolean addEntry(String key, String text, Map<String,String> metadata);

    /**
     * Adds an entry under a key made by the key generator.
     * @return the key of the new entry
     */
    public String addEntry(String text, Map<String,String> metadata);

    /**
     * Adds an entry without asking the user.
     */
    public ResourceBundleOperationResult addEntryNoDialog(String key, String text,
                                                          Map<String,String> metadata);

    /**
     * Deletes an entry.
     * @return true if the entry was deleted
     */
    public boolean deleteEntry(String key);

    /**
     * Updates an entry.
     * @return true if the entry was updated
     */
    public boolean updateEntry(String key, String text, Map<String,String> metadata);

    /**
     * Updates an entry without asking the user.
     */
    public ResourceBundleOperationResult updateEntryNoDialog(String key, String text,
                                                             Map<String,String> metadata);

    /**
     * @return the keys that contain the given text
     */
    public Set<String> findKeysLikeKey(String key);

    /**
     * @return the keys whose text equals the given text
     */
    public Set<String> findKeysByText(String text);

    /**
     * @return the keys whose text contains the given text
     */
    public Set<String> findKeysLikeText(String text);

    /**
     * @return the keys whose metadata equals the given metadata
     */
    public Set<String> findKeysByMetaData(Map<String,String> metadata);

    /**
     * @return the keys of the bundle
     */
    public Set<String> keySet();

    /**
     * @return the metadata of the key
     */
    public Map<String,String> getMetadata(String key);

    /**
     * Registers a listener for changes to this bundle. ResourceBundleListener declares no methods,
     * so what a listener is told depends on the implementation.
     */
    public void addResourceBundleListener(ResourceBundleListener listener);

    /**
     * Removes a listener that was added through addResourceBundleListener. Nothing in this
     * interface fixes what happens for a listener that was never added.
     */
    public void removeResourceBundleListener(ResourceBundleListener listener);
}
