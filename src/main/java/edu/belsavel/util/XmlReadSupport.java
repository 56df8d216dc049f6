package edu.belsavel.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reading of XML data files into DOM trees, and of the text of their child elements.
 */
public class XmlReadSupport {

    /**
     * Parses iStream (closing it) and returns the document element.
     *
     * @param iName names the source in error messages
     * @throws IllegalStateException if the stream is null or is not well-formed XML
     */
    public static Element readXml(InputStream iStream, String iName) {
        if (iStream == null) {
            throw new IllegalStateException("No XML to read for " + iName);
        }
        try (InputStream lStream = iStream) {
            DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
            lFactory.setNamespaceAware(true);
            return lFactory.newDocumentBuilder().parse(lStream).getDocumentElement();
        } catch (IOException | SAXException | ParserConfigurationException e) {
            throw new IllegalStateException("Unable to read XML from " + iName + ": " + e.getMessage(), e);
        }
    }

    /**
     * The trimmed text of the first element named iTag below iElement, or null if there is none.
     */
    public static String getTextValue(Element iElement, String iTag) {
        Node lNode = iElement.getElementsByTagName(iTag).item(0);
        return lNode == null ? null : lNode.getTextContent().trim();
    }

    /**
     * @throws IllegalArgumentException if there is no such element or its text is not an integer
     */
    public static int getIntValue(Element iElement, String iTag) {
        return Integer.parseInt(requiredText(iElement, iTag));
    }

    /**
     * @throws IllegalArgumentException if there is no such element or its text is not a number
     */
    public static double getDoubleValue(Element iElement, String iTag) {
        return Double.parseDouble(requiredText(iElement, iTag));
    }

    private static String requiredText(Element iElement, String iTag) {
        String lText = getTextValue(iElement, iTag);
        if (lText == null) {
            throw new IllegalArgumentException("No <" + iTag + "> in <" + iElement.getTagName() + ">");
        }
        return lText;
    }
}
