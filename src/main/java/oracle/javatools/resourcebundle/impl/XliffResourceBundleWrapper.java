/*
 * Keeps an XLIFF DOM document and a map from each key to its text and metadata. Lookups read the
 * map, and add, update and delete edit both the DOM trans-unit elements and the map. parse(URL)
 * reads a stream into a DOM, and parse(Document) fills the map from every trans-unit that has a
 * key. Edits throw UnsupportedOperationException unless setWritable(true) was called and a
 * document has been registered by parse, setDocument or updateDocument. Map lookups and edits
 * synchronize on _keyMap, and a key missing locally is looked up through the base class's
 * getString.
 */
package oracle.javatools.resourcebundle.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.javatools.resourcebundle.ResourceBundleOperationResult;
import oracle.javatools.resourcebundle.ResourceBundleWrapper;
import oracle.javatools.resourcebundle.ResourceBundleWrapperRT;
import oracle.javatools.resourcebundle.XliffResourceBundleUtils;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XliffResourceBundleWrapper extends ResourceBundleWrapperRT {

  /**
   * Returns false when the document has no body element and true otherwise. An existing key goes
   * to updateEntry; a new key gets a trans-unit holding a source with the text, an empty target
   * and, for non-empty metadata, a note.
   */
  public boolean addEntry( final String key, final String text, final Map<String, String> metaData) throws UnsupportedOperationException
  {
    // Writability is checked before the document, so a read-only bundle reports the read-only
    // message even when no document is set.
    if( !_writable )
    {
      throw new UnsupportedOperationException(
       "attempting to addEntry at runtime on a read-only bundle");
    }
    if( _document == null )
    {
      throw new UnsupportedOperationException(
       "attempting to addEntry at runtime without Document");
    }
    final Element bodyElement = XliffResourceBundleUtils.getBodyElement(_document);
    if( bodyElement != null )
    {
      // Java monitors are reentrant, so the nested updateEntry call can take this same lock again.
      // Holding it across the containsKey check and the put keeps two adds of one key from both
      // creating trans-units.
      synchronized( _keyMap )
      {

        // -- if the key currently exists, we do an update 

        if( _keyMap.containsKey(key) )
        {
          // updateEntry sees the key present under the same lock, so it never turns back into an
          // add and the two methods cannot loop.
          return (updateEntry(key, text, metaData));
        }

        // -- construct the new trans-unit entry

        final Element newTransUnitElement =
         XliffResourceBundleUtils.createTransUnitElement(_document);
        XliffResourceBundleUtils.setKey(newTransUnitElement, key);

        // -- create the <source>My Text</source> entry

        final Element sourceElement = XliffResourceBundleUtils.createSourceElement(_document);
        sourceElement.setTextContent(text);

        newTransUnitElement.appendChild(sourceElement);

        // -- be sure to include target for ojgenerator

        final Element targetElement = XliffResourceBundleUtils.createTargetElement(_document);
        newTransUnitElement.appendChild(targetElement);

        // -- insert the metadata
        addMetadata(newTransUnitElement, metaData);

        // -- append it to the body
        bodyElement.appendChild(newTransUnitElement);

        // -- insert it into keyMap - optimize getString
        _keyMap.put(key, new KeyInfo(text, metaData));
        // Both maps are updated here, so getString and getKeyValueMap see the new key without a
        // re-parse.
        _keyValueMap.put(key, text);

        // -- Propagate to the parent
        final List<ResourceBundleWrapperRT> parentChain = getParentChain();
        // Only the first bundle in the chain is told about the key. The identity check keeps a
        // chain that starts with this bundle from calling addEntry on itself again.
        if( (parentChain != null) && (parentChain.size() > 0) )
        {
          final ResourceBundleWrapperRT parent = parentChain.get(0);
          if( parent != this )
          {
            parent.addEntry(key, text, metaData);
          }
        }
      }
      return (true);
    }
    else
    {
      return (false);
    }
  }

  /**
   * Wraps the boolean from addEntry with a null second argument; exceptions from addEntry pass
   * through unchanged.
   */
  public ResourceBundleOperationResult addEntryNoDialog( final String key,
    final String text, final Map<String, String> metaData)
  {
    final boolean result = addEntry(key, text, metaData);
    return (new ResourceBundleOperationResult(result, null));
  }

  /**
   * A key stored locally with null text yields "" rather than falling back to the parent chain.
   * Only absent keys reach super.getString.
   */
  public String getString( final String keyName)
  {
    synchronized( _keyMap )
    {
      final KeyInfo keyInfo = _keyMap.get(keyName);
      if( keyInfo != null )
      {
        if( keyInfo.getText() == null )
        {
          return ("");
        }
        return (keyInfo.getText());
      }

      // -- recursively look up the parent chain
      return (super.getString(keyName));
    }
  }

  /**
   * set the parent bundle for recursive lookups
   */
  public void setParent( final ResourceBundleWrapperRT parentBundle)
  {
    // Assigns the _parent field, which is inherited rather than declared in this class.
    _parent = parentBundle;
  }

  /**
   * Returns false when there is no body or when no trans-unit in the DOM carries the key even
   * though the map has it; in those cases neither the DOM nor the maps change.
   */
  public boolean updateEntry( final String key, final String text, final Map<String, String> metaData)
  {
    boolean retval = false;

    if( !_writable )
    {
      throw new UnsupportedOperationException(
       "attempting to updateEntry at runtime on a read-only bundle");
    }
    if( _document == null )
    {
      throw new UnsupportedOperationException(
       "attempting to updateEntry at runtime without Document");
    }
    synchronized( _keyMap )
    {

      // -- if the key does not exist, this is really an add

      if( !_keyMap.containsKey(key) )
      {
        retval = (addEntry(key, text, metaData));
        return (retval);
      }

      final Element bodyElement = XliffResourceBundleUtils.getBodyElement(_document);
      if( bodyElement != null )
      {

        // -- search the trans-unit entries for the one with the matching key
        // -- and populate its <source> with 'text'

        final NodeList entryList = XliffResourceBundleUtils.getTransUnitNodes(_document);
        if( (entryList != null) && (entryList.getLength() > 0) )
        {
          final int listLen = entryList.getLength();
          // A linear scan that stops at the first match, so if two trans-units share an id, only
          // the earlier one in document order is edited.
          for( int i = 0; i < listLen; i++ )
          {
            Node entryNode = entryList.item(i);
            String nodeKey = XliffResourceBundleUtils.getKey((Element)entryNode);
            if( nodeKey != null && nodeKey.equals(key) )
            {

              // -- now update <source>
              // -- get previous source and set the value
              final Node sourceNode = XliffResourceBundleUtils.getSourceNode(entryNode);
              sourceNode.setTextContent(text);

              // -- iterate over the metadata and add it to the <note> element
              addMetadata((Element)entryNode, metaData);

              // -- update _keyMap
              _keyMap.remove(key);
              // The cached metadata becomes exactly metaData, even null, whatever note remains in
              // the DOM.
              _keyMap.put(key, new KeyInfo(text, metaData));
              _keyValueMap.remove(key);
              _keyValueMap.put(key, text);
              retval = true;
              break;
            }
          }
        }
      }
    }

    return (retval);
  }

  public ResourceBundleOperationResult updateEntryNoDialog( final String key,
    final String text, final Map<String, String> newMetaData)
  {
    final boolean result = updateEntry(key, text, newMetaData);
    return (new ResourceBundleOperationResult(result, null));
  }

  /**
   * Removes the first trans-unit whose key matches, and then the key from both maps. Returns false
   * and leaves the maps untouched when no trans-unit matches, even if the map still holds the key.
   */
  public boolean deleteEntry( final String key)
  {
    boolean retval = false;

    if( !_writable )
    {
      throw new UnsupportedOperationException(
       "attempting to updateEntry at runtime on a read-only bundle");
    }
    if( _document == null )
    {
      throw new UnsupportedOperationException(
       "attempting to updateEntry at runtime without Document");
    }
    synchronized( _keyMap )
    {

      final Element bodyElement = XliffResourceBundleUtils.getBodyElement(_document);
      if( bodyElement != null )
      {

        // -- search the trans-unit entries for the one with the matching key
        // -- and remove it from the body

        final NodeList entryList = XliffResourceBundleUtils.getTransUnitNodes(_document);
        if( (entryList != null) && (entryList.getLength() > 0) )
        {
          final int listLen = entryList.getLength();
          for( int i = 0; i < listLen; i++ )
          {
            Node entryNode = entryList.item(i);
            String nodeKey = XliffResourceBundleUtils.getKey((Element)entryNode);
            if( nodeKey != null && nodeKey.equals(key) )
            {
              // Per the DOM removeChild contract, this requires the trans-unit to be a direct
              // child of the body element; otherwise a DOMException is thrown.
              bodyElement.removeChild(entryNode);

              // -- update _keyMap
              _keyMap.remove(key);
              _keyValueMap.remove(key);
              retval = true;
              break;
            }
          }
        }
      }
    }

    return (retval);
  }

  /**
   * @see ResourceBundleWrapper#findKeysLikeKey(String)
   */
  public Set<String> findKeysLikeKey( final String keyName)
  {
    // Each finder passes a search type and its argument to the base class's findKeys, which does
    // the matching.
    return (findKeys(ResourceBundleWrapperRT.SearchType.CONTAINS_KEY, keyName));
  }

  /**
   * @see ResourceBundleWrapper#findKeysByText(String)
   */
  public Set<String> findKeysByText( final String text)
  {
    return (findKeys(ResourceBundleWrapperRT.SearchType.EXACT_MATCH, text));
  }

  /**
   * @see ResourceBundleWrapper#findKeysLikeText(String)
   */
  public Set<String> findKeysLikeText( final String text)
  {
    return (findKeys(ResourceBundleWrapperRT.SearchType.CONTAINS_MATCH, text));
  }

  /**
   * @see ResourceBundleWrapper#findKeysByMetaData(Map)
   */
  public Set<String> findKeysByMetaData( final Map<String, String> metaData)
  {
    return (findKeys(ResourceBundleWrapperRT.SearchType.METADATA_MATCH, metaData));
  }

  public Set<String> keySet()
  {
    // The returned view can't be modified by callers; its contents come from the base class's
    // getChainedKeyValueMap.
    return (Collections.unmodifiableSet(getChainedKeyValueMap().keySet()));
  }

  /**
   * Looks only at this bundle's map with no parent fallback, and returns null for an unknown key.
   */
  public Map<String, String> getMetadata( final String keyName)
  {
    synchronized( _keyMap )
    {
      final KeyInfo keyInfo = _keyMap.get(keyName);
      if( keyInfo != null )
      {
        return (keyInfo.getMetadata());
      }
      return (null);
    }
  }

  /**
   * Return the latest version of the map containing the keys and their values
   * 
   * @return the current contents of the keyValueMap
   */
  public Map<String, String> getKeyValueMap()
  {
    // parse(Document) fills only _keyMap, so this copies every cached text into _keyValueMap
    // first. For example, after parsing units "a" and "b" into an empty bundle, the result is {a,
    // b}. The returned map is a separate unmodifiable copy that later edits do not change.
    synchronized( _keyMap )
    {

      /*
                 * Model has been reloaded - update the values in the <String,String> map
                 */

      final Set<Map.Entry<String, KeyInfo>> keyMapEntries = _keyMap.entrySet();

      final Iterator<Map.Entry<String, KeyInfo>> keyMapEntryIt =
       keyMapEntries.iterator();
      while( keyMapEntryIt.hasNext() )
      {
        final Map.Entry<String, KeyInfo> keyMapEntry = keyMapEntryIt.next();
        final KeyInfo keyInfo = keyMapEntry.getValue();
        _keyValueMap.put(keyMapEntry.getKey(), keyInfo.getText());
      }
      return (Collections.unmodifiableMap(new HashMap<String, String>(_keyValueMap)));
    }
  }

  /**
   * set bundle as writable
   */
  public void setWritable( final boolean writable)
  {
    _writable = writable;
  }

  /**
   * Parses the stream with DOMParser and hands the tree to parse(Document). Any exception is
   * caught here, so callers see no failure and the map keeps its earlier contents.
   */
  public void parse( final URL url)
  {
    InputStream is = null;
    final DOMParser parser = new DOMParser();
    try
    {
      is = url.openStream();

      parser.parse(is);

      final org.w3c.dom.Document xDoc = parser.getDocument();

      parse(xDoc);

      // This close runs only when everything succeeds; the catch block covers the failure path.
      is.close();
    }
    catch( Exception e )
    {
      if( is != null )
      {
        try
        {
          is.close();
        }
        catch( IOException e1 )
        {}
        e.printStackTrace();
      }
    }
  }

  /**
  * Register the Document to be used when performing dynamic updates
  *
  * @param document representing the XLIFF
  */
  public void setDocument( final org.w3c.dom.Document document)
  {
    // Changes only the target of later edits; the cached map is not reloaded, so it can hold keys
    // the new document lacks.
    _document = document;
  }

  /**
   * A null document is ignored. Entries are added or overwritten and never cleared, so later
   * duplicates win: two trans-units with id "x" and sources "A" then "B" leave "x" mapped to "B",
   * while updateEntry and deleteEntry act on the "A" unit.
   */
  public void parse( final org.w3c.dom.Document xDoc)
  {
    synchronized( _keyMap )
    {
      if( xDoc != null )
      {
        _document = xDoc;
        final NodeList transUnitNodes = XliffResourceBundleUtils.getTransUnitNodes(xDoc);
        if( transUnitNodes != null )
        {
          final int numNodes = transUnitNodes.getLength();
          for( int i = 0; i < numNodes; i++ )
          {
            final Node transUnitElement = transUnitNodes.item(i);
            /*
                * We have a trans-unit node - extract the needed attributes:
                * key - id
                * source - source.textContent
                * metadata - note.textContent
            */

            if( transUnitElement instanceof Element )
            {
              final String keyName =
               XliffResourceBundleUtils.getKey((Element)transUnitElement);
              if( keyName != null )
              {
                final String keyValue =
                 XliffResourceBundleUtils.getSourceString(transUnitElement);
                final Map<String, String> metaData =
                 XliffResourceBundleUtils.getMetadata((Element)transUnitElement);
                _keyMap.put(keyName, new KeyInfo(keyValue, metaData));
              }
            }
          }
        }
      }
    }
  }

  /**
   * Adds MetaData elements to the XLIFF DOM
   */
  private void addMetadata( final Element parentElement, final Map<String, String> metaData)
  {
    // Only the values are written, never the map's keys. Each non-empty value replaces the
    // previous note, so only the last value in iteration order survives. With
    // {"desc":"Hello","owner":""}, the note holds "Hello".
    if( metaData != null )
    {
      final Set<String> keys = metaData.keySet();
      final Iterator<String> keyIt = keys.iterator();
      while( keyIt.hasNext() )
      {
        final String nextKey = keyIt.next();
        final String nextValue = metaData.get(nextKey);
        if( (nextValue != null) && (nextValue.length() > 0) )
        {
          final Element metaDataElement =
           XliffResourceBundleUtils.createNoteElement(_document);
          metaDataElement.setTextContent(nextValue);
          final Node existingMetaDataNode =
           XliffResourceBundleUtils.getNoteNode(parentElement);
          if( existingMetaDataNode == null )
          {
            parentElement.appendChild(metaDataElement);
          }
          else
          {
            parentElement.replaceChild(metaDataElement, existingMetaDataNode);
          }
        }
      }
    }
  }

  public void updateDocument( final Document doc)
  {
    // Same effect as setDocument: only the edit target changes.
    this._document = doc;
  }

  // -- Private Members

  /**
   * <CODE>KeyName</CODE> -> [<CODE>Value</CODE>, 
   * <CODE>MetaData</CODE>]
   */
  private final Map<String, KeyInfo> _keyMap = new HashMap<String, KeyInfo>();

  /**
   * <CODE>KeyName</CODE> -> <CODE>Value</CODE>
   */
  private final Map<String, String> _keyValueMap = new HashMap<String, String>();

  /**
   * The XLIFF document that dynamic updates are applied to
   */
  private Document _document;

  /**
   * Whether entries may be added, updated or deleted at runtime
   */
  private boolean _writable;
}
