/*
 * Stand-in for a document read from the metadata repository, which is not available here.
 */
package oracle.mds.core;

import org.w3c.dom.Document;

public class MetadataObject
{
    private final Document _document;

    MetadataObject(Document document)
    {
        _document = document;
    }

    public Document getDocument()
    {
        return _document;
    }
}
