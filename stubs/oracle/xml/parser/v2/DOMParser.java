/*
 * Stand-in for the vendor XML parser, which is not available here. It hands on to the
 * namespace-aware Apache Xerces DOM parser.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser extends org.apache.xerces.parsers.DOMParser
{
    public void parse(InputStream inputStream) throws SAXException, IOException
    {
        parse(new InputSource(inputStream));
    }
}
