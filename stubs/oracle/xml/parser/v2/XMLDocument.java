/*
 * Stand-in for the vendor XML parser's DOM document, which is not available here. It hands on to
 * the Apache Xerces DOM.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;

/**
 * Adds no vendor methods, such as print, to DocumentImpl.
 */
public class XMLDocument extends DocumentImpl
{
}
