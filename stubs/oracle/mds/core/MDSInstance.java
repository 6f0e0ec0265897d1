/*
 * Stand-in for the metadata repository, which is not available here: a small in-memory
 * replacement that stores XML documents by path and opens sessions on them.
 */
package oracle.mds.core;

import java.util.HashMap;
import java.util.Map;

import oracle.mds.config.MDSConfig;

import org.w3c.dom.Document;

public class MDSInstance
{
    private final MDSConfig _mdsConfig;
    private final Map<String, Document> _documents = new HashMap<String, Document>();

    public MDSInstance(MDSConfig mdsConfig)
    {
        _mdsConfig = mdsConfig;
    }

    public MDSConfig getMDSConfig()
    {
        return _mdsConfig;
    }

    /**
     * Opens a session on this repository.
     */
    public MDSSession createSession()
    {
        return new MDSSession(this);
    }

    synchronized Document getDocument(String path)
    {
        return _documents.get(path);
    }

    synchronized void putDocument(String path, Document document)
    {
        _documents.put(path, document);
    }
}
