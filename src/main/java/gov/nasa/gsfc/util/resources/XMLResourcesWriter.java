/*
 * Writes a Resources tree to an XML file in the form XMLResourcesReader parses. writeResources
 * builds the whole element tree with toElement and only then opens the file and pretty-prints it.
 * toElement recurses through nested Resources and collections, naming each element by its value's
 * type and adding the key attribute when a key is given. The element and attribute names are the
 * reader's own constants, so both sides agree.
 */
package gov.nasa.gsfc.util.resources;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Writes {@link Resources} as XML. Each value is an element named by its type (String, Double,
 * Integer, Boolean, Vector, Resources) with the key in a "key" attribute; a Vector holds its
 * elements the same way, without keys:
 * <pre>
 * &lt;Resources&gt;
 *   &lt;String key="Name"&gt;ACS/WFC&lt;/String&gt;
 *   &lt;Double key="XOffset"&gt;1.5&lt;/Double&gt;
 *   &lt;Vector key="FocalPlane"&gt;&lt;Resources&gt;...&lt;/Resources&gt;&lt;/Vector&gt;
 * &lt;/Resources&gt;
 * </pre>
 */
public class XMLResourcesWriter
{
    public void writeResources(Resources iResources, String iFileName) throws IOException
    {
        // The root gets a null key, so it carries no key attribute. Building the tree before
        // opening the stream means a value that can't be written throws before the file is created
        // or truncated.
        Document lDocument = new Document(toElement(null, iResources));
        try (OutputStream lOut = new FileOutputStream(iFileName)) {
            // TRIM_FULL_WHITE only drops text that is all whitespace, so a String value keeps its
            // leading and trailing spaces, which the reader keeps by using getText.
            new XMLOutputter(Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE)).output(lDocument, lOut);
        }
    }

    private static Element toElement(String iKey, Object iValue) throws IOException
    {
        Element lElement;
        if (iValue instanceof Resources) {
            lElement = new Element(XMLResourcesReader.RESOURCES);
            // Elements follow the iteration order of values(); the reader calls setDataValue in
            // that same document order.
            for (Map.Entry<String, Object> lEntry : ((Resources) iValue).values().entrySet()) {
                lElement.addContent(toElement(lEntry.getKey(), lEntry.getValue()));
            }
        } else if (iValue instanceof Collection) {
            lElement = new Element(XMLResourcesReader.VECTOR);
            for (Object lItem : (Collection<?>) iValue) {
                lElement.addContent(toElement(null, lItem));
            }
        } else if (iValue instanceof String || iValue instanceof Double || iValue instanceof Integer
                || iValue instanceof Boolean) {
            // The simple class name matches the reader's case labels, and toString gives text that
            // the matching valueOf parses back.
            lElement = new Element(iValue.getClass().getSimpleName()).setText(iValue.toString());
        } else if ((iValue instanceof Long || iValue instanceof Short || iValue instanceof Byte)
                && ((Number) iValue).longValue() == ((Number) iValue).intValue()) {
            lElement = new Element("Integer").setText(Integer.toString(((Number) iValue).intValue()));
        } else if (iValue instanceof Number) {
            // Any other Number, such as Float 1.5f, is widened and reads back as a Double, not as
            // its own type.
            lElement = new Element("Double").setText(Double.toString(((Number) iValue).doubleValue()));
        } else if (iValue instanceof Class) {
            // A Class is stored by its name and reads back as a plain String.
            lElement = new Element("String").setText(((Class<?>) iValue).getName());
        } else {
            // Any other type stops the whole write; the key is null for a collection's items.
            throw new IOException("Resource " + iKey + ": can't write a " + iValue.getClass().getName());
        }
        if (iKey != null) {
            lElement.setAttribute(XMLResourcesReader.KEY, iKey);
        }
        return lElement;
    }
}
