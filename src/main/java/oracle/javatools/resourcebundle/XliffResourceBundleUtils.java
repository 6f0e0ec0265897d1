package oracle.javatools.resourcebundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers over an XLIFF 1.2 DOM. Elements are created in the XLIFF namespace and found by
 * their local name, so files parsed from disk and documents made in memory read the same.
 */
public final class XliffResourceBundleUtils
{
    /**
     * Every element created here uses this XLIFF 1.2 namespace, while the lookups below match any
     * namespace.
     */
    private static final String XLIFF_NAMESPACE = "urn:oasis:names:tc:xliff:document:1.2";

    private static final String NOTE = "note";

    private XliffResourceBundleUtils()
    {
    }

    /**
     * @return a new &lt;xliff version="1.2"&gt; element
     */
    public static Element createXliffElement(Document document)
    {
        // Attributes are set without a namespace, since XLIFF attributes such as version are
        // unqualified.
        Element xliffElement = document.createElementNS(XLIFF_NAMESPACE, "xliff");
        xliffElement.setAttribute("version", "1.2");
        return xliffElement;
    }

    /**
     * @return a new &lt;file source-language original datatype="plaintext"&gt; element
     */
    public static Element createFileElement(Document document, String language, String original)
    {
        Element fileElement = document.createElementNS(XLIFF_NAMESPACE, "file");
        fileElement.setAttribute("source-language", language);
        fileElement.setAttribute("original", original);
        fileElement.setAttribute("datatype", "plaintext");
        return fileElement;
    }

    public static Element createBodyElement(Document document)
    {
        return document.createElementNS(XLIFF_NAMESPACE, "body");
    }

    /**
     * @return the &lt;body&gt; element, or null when the document has none
     */
    public static Element getBodyElement(Document document)
    {
        // The "*" wildcard matches body in any namespace, but only in a namespace-aware DOM,
        // because elements from a non-aware parse have no local name. Only the first body is
        // returned, and the cast is safe because the list holds elements only.
        return (Element)document.getElementsByTagNameNS("*", "body").item(0);
    }

    public static Element createTransUnitElement(Document document)
    {
        return document.createElementNS(XLIFF_NAMESPACE, "trans-unit");
    }

    /**
     * @return the &lt;trans-unit&gt; elements of the document
     */
    public static NodeList getTransUnitNodes(Document document)
    {
        // The returned NodeList is live, so removing trans-units while walking it by index shifts
        // the later items.
        return document.getElementsByTagNameNS("*", "trans-unit");
    }

    public static void setKey(Element transUnitElement, String key)
    {
        // This overwrites any id the trans-unit already has.
        transUnitElement.setAttribute("id", key);
    }

    /**
     * @return the id of the trans-unit, or null when it is missing or empty
     */
    public static String getKey(Element transUnitElement)
    {
        String key = transUnitElement.getAttribute("id");
        // DOM getAttribute returns an empty string for a missing attribute, so missing and empty
        // ids both give null.
        return (key == null || key.length() == 0) ? null : key;
    }

    public static Element createSourceElement(Document document)
    {
        return document.createElementNS(XLIFF_NAMESPACE, "source");
    }

    public static Element createTargetElement(Document document)
    {
        return document.createElementNS(XLIFF_NAMESPACE, "target");
    }

    /**
     * @return the &lt;source&gt; child of the trans-unit, or null
     */
    public static Node getSourceNode(Node transUnitNode)
    {
        return getChildElement(transUnitNode, "source");
    }

    /**
     * @return the text of the trans-unit's &lt;source&gt;, or null without one
     */
    public static String getSourceString(Node transUnitNode)
    {
        Node sourceNode = getSourceNode(transUnitNode);
        // getTextContent joins the text of all descendants, so inline markup inside the source
        // contributes its text and loses its tags.
        return (sourceNode != null) ? sourceNode.getTextContent() : null;
    }

    public static Element createNoteElement(Document document)
    {
        return document.createElementNS(XLIFF_NAMESPACE, NOTE);
    }

    /**
     * @return the &lt;note&gt; child of the trans-unit, or null
     */
    public static Node getNoteNode(Element transUnitElement)
    {
        return getChildElement(transUnitElement, NOTE);
    }

    /**
     * @return the note's text under the key "note", or an empty map without a note
     */
    public static Map<String,String> getMetadata(Element transUnitElement)
    {
        Node noteNode = getNoteNode(transUnitElement);
        if (noteNode == null)
        {
            // The empty map is immutable, so callers must copy it before adding entries.
            return Collections.emptyMap();
        }
        Map<String,String> metadata = new HashMap<String,String>();
        // Only the first note is read, and its text is stored under the key "note".
        metadata.put(NOTE, noteNode.getTextContent());
        return metadata;
    }

    private static Element getChildElement(Node parent, String localName)
    {
        // Only direct children are searched, and the first match wins.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // Elements built by a parser that is not namespace aware have a null local name and
            // never match.
            if (child instanceof Element && localName.equals(child.getLocalName()))
            {
                return (Element)child;
            }
        }
        return null;
    }
}
