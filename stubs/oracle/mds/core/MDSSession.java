/*
 * Stand-in for a session on the metadata repository, which is not available here. Changes made
 * in the session are pending until flushChanges stores them and tells the listeners.
 */
package oracle.mds.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.notifications.NotificationManager;

import org.w3c.dom.Document;

public class MDSSession
{
    private final MDSInstance _mdsInstance;
    private final Map<String, Document> _pending = new LinkedHashMap<String, Document>();

    MDSSession(MDSInstance mdsInstance)
    {
        _mdsInstance = mdsInstance;
    }

    /**
     * @return the stored document
     * @throws MetadataNotFoundException when nothing is stored under the reference
     */
    public MetadataObject getMetadataObject(MOReference moref, Object arg1, Object arg2)
        throws MetadataNotFoundException
    {
        Document document = _mdsInstance.getDocument(moref.getPath());
        if (document == null)
        {
            throw new MetadataNotFoundException(moref.getPath());
        }
        return new MetadataObject(document);
    }

    /**
     * @return a copy of the stored document, kept in this session until flushChanges
     */
    public synchronized MetadataObject getMutableMO(MOReference moref, Object arg1, Object arg2)
        throws MetadataNotFoundException, UnsupportedUpdateException
    {
        Document document = _pending.get(moref.getPath());
        if (document == null)
        {
            document = (Document)getMetadataObject(moref, null, null).getDocument().cloneNode(true);
            _pending.put(moref.getPath(), document);
        }
        return new MetadataObject(document);
    }

    /**
     * Creates a new object, pending in this session until flushChanges.
     */
    public synchronized MetadataObject createMetadataObject(String path, Document document)
    {
        _pending.put(path, document);
        return new MetadataObject(document);
    }

    /**
     * Stores what is pending and tells the listeners of each stored path.
     */
    public void flushChanges()
    {
        List<String> paths;
        synchronized (this)
        {
            paths = new ArrayList<String>(_pending.keySet());
            for (String path : paths)
            {
                _mdsInstance.putDocument(path, _pending.get(path));
            }
            _pending.clear();
        }
        for (String path : paths)
        {
            NotificationManager.get(_mdsInstance).metadataObjectChanged(path);
        }
    }

    public MDSInstance getMDSInstance()
    {
        return _mdsInstance;
    }
}
