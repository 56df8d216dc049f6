package edu.belsavel.bot.brightobjects;

import edu.belsavel.utilities.HashUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for reading and writing XML attributes, children and text through DOM and JDOM,
 * plus space padding.
 */
public final class BrightObjectUtilities {

    // Don't let anybody create an instance of the class!
    private BrightObjectUtilities() {
    }

    // Read the attributes from the specified Element and return them in a HashMap.
    @SuppressWarnings({"unchecked"})
    public static HashMap<String, String> getElementAttributes(Element iElement) {

        NamedNodeMap lAttributes = iElement.getAttributes();

        // Place each attribute and its value into the hashtable.
        HashMap<String, String> lAttributesMap = HashUtilities.makeOptimizedHashMap(lAttributes.getLength());
        for (int i = 0; i < lAttributes.getLength(); i++) {
            Attr lAttribute = (Attr) lAttributes.item(i);
            String value = lAttribute.getValue();
            String name = lAttribute.getName();
            // Names and values are interned, so repeated strings share one instance. Null passes
            // through as a null key or value.
            lAttributesMap.put(name == null ? null : name.intern(), value == null ? null : value.intern());
        }

        return lAttributesMap;
    }

    // Read the attributes from the specified JDOM Element and return them in a HashMap.
    @SuppressWarnings({"unchecked"})
    public static HashMap<String, String> getElementAttributes(org.jdom2.Element iElement) {

        HashMap<String, String> lAttributesMap = new HashMap<String, String>();
        List lAttributesList = iElement.getAttributes();
        for (int i = 0; i < lAttributesList.size(); i++) {
            Attribute lAttribute = (Attribute) lAttributesList.get(i);
            String name = lAttribute.getName();
            String value = lAttribute.getValue();
            lAttributesMap.put(name == null ? null : name.intern(), value == null ? null : value.intern());
        }

        return lAttributesMap;
    }

    // Create a set that contains the names of all of the first-order children of the specified XML element.
    protected static Set getElementChildrenNames(Element iParent) {

        NodeList lChildren = iParent.getChildNodes();
        Set<String> lChildrenNames = new TreeSet<String>();
        for (int i = 0; i < lChildren.getLength(); i++) {
            Node lChild = lChildren.item(i);
            // Only element nodes count. Text and comment nodes are skipped, and duplicate names
            // collapse in the sorted set.
            if (lChild.getNodeType() == Node.ELEMENT_NODE) {
                lChildrenNames.add(lChild.getNodeName());
            }
        }

        return lChildrenNames;
    }

    // Create a set that contains the names of all of the first-order children of the specified XML element.
    @SuppressWarnings({"unchecked"})
    protected static Set getElementChildrenNames(org.jdom2.Element iParent) {

        List lChildren = iParent.getChildren();
        Set<String> lChildrenNames = new TreeSet<String>();
        for (int i = 0; i < lChildren.size(); i++) {
            org.jdom2.Element lChild = (org.jdom2.Element) lChildren.get(i);
            lChildrenNames.add(lChild.getName());
        }

        return lChildrenNames;
    }

    // Load a JDOM tree from a given XML file.
    public static final Document loadJdomFromXml(InputStream iXmlSource) throws JDOMException, IOException {

        // Set up the SAX parser, without resolving external entities.
        SAXBuilder builder = new SAXBuilder();
        // DTD validation is off and external entities are not fetched, so parsing reads only the
        // given stream.
        builder.setValidation(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        // Create the JDom document tree.
        Document lDocument = builder.build(iXmlSource);

        return lDocument;
    }

    // Write a JDOM tree to a specified XML output stream.
    public static final void saveJdomToXml(Document iDocument, OutputStream iOutStream) throws IOException {

        // Set up the format for the output, using trimmed text and a three-space indent.
        Format f = Format.getRawFormat();
        f.setIndent("   ");
        f.setTextMode(Format.TextMode.TRIM);

        // Write the file.
        XMLOutputter outputter = new XMLOutputter(f);
        outputter.output(iDocument, iOutStream);
    }

    // Make an attribute using null if the name is not specified and the empty string if no value is specified.
    public static Attribute makeAttribute(String iAttributeName, String iAttributeValue) {
        Attribute lAttribute = null;
        String lAttributeValue = iAttributeValue;
        // A null name yields a null attribute instead of an exception. A null value becomes "".
        if (iAttributeName != null) {
            if (lAttributeValue == null) {
                lAttributeValue = "";
            }
            lAttribute = new Attribute(iAttributeName, lAttributeValue);
        }

        return lAttribute;
    }

    // Generate a blank string containing the number of spaces specified.
        public static final String makeSpaces
                (int iNumberOfSpaces) {

            // Define a string that is ten spaces (so it will be "interned").
            String TEN_SPACES = "          ".intern();

            // Determine how many copies of the ten spaces string are needed and how many more spaces are needed after that.
            int lNumberOfTenSpacesNeeded = iNumberOfSpaces / 10;
            // For 23 this gives two ten-space blocks plus 3 more. The count must be zero or more,
            // or substring throws.
            int lNumberOfMoreSpacesNeeded = iNumberOfSpaces - lNumberOfTenSpacesNeeded * 10;

            // Make a String of the correct length.
            StringBuffer lSpaces = new StringBuffer();
            for (int i = 0; i < lNumberOfTenSpacesNeeded; i++) {
                lSpaces.append(TEN_SPACES);
            }
            lSpaces.append(TEN_SPACES.substring(0, lNumberOfMoreSpacesNeeded));

            return lSpaces.toString();
        }


    // Pad the passed string with trailing spaces to a length of the specified number of characters.
    public static final String padWithTrailingSpaces(String iString, int iStringLength) {
        // Longer input is cut. For example, ("abcdef", 3) gives "abc", and ("abc", 5) gives "abc"
        // plus two spaces.
        return (iString + makeSpaces(iStringLength)).substring(0, iStringLength);
    }

    // Pad the passed string with leading spaces to a length of the specified number of characters.
    public static final String padWithLeadingSpaces(String iString, int iStringLength) {
        // For ("abc", 5), eight characters are built and the first three dropped, giving two
        // spaces plus "abc". Longer input keeps its last characters, so ("abcdef", 3) gives "def".
        return (makeSpaces(iStringLength) + iString).substring(iString.length());
    }

    // Get the Jdom element's text as a double.  Return NaN if the element is null or its value could not be parsed as a double.
    public static final double getJDomDouble(org.jdom2.Element iElement) {
        return getJDomDouble(iElement, Double.NaN);
    }

    // Get the Jdom element's text as a double.  Return the specified default value if the element is null or its value could not be parsed as a double.
    public static final double getJDomDouble(org.jdom2.Element iElement, double iDefaultValue) {
        double lDouble = iDefaultValue;
        if (iElement != null) {
            try {
                // Blank or non-numeric text throws NumberFormatException, which falls back to the
                // default.
                lDouble = Double.parseDouble(iElement.getTextTrim());
            } catch (Exception e) {
                // Just return the default value.
            }
        }
        return lDouble;
    }


    // Get the Jdom element's trimmed text.  Return null if the element is null.
    public static final String getJDomString(org.jdom2.Element iElement) {
        return getJDomString(iElement, null);
    }

    // Get the Jdom element's trimmed text.  Return the specified default value if the element is null or its text could not be read.
    public static final String getJDomString(org.jdom2.Element iElement, String iDefaultValue) {
        String lString = iDefaultValue;
        if (iElement != null) {
            try {
                lString = iElement.getTextTrim();
            } catch (Exception e) {
                // Just return the default value.
            }
        }
        return lString;
    }

    /**
     * This demo writes a small document and prints the bytes decoded with the platform charset.
     */
    public static void main(String[] args) {

        // Create an element with a child and an attribute.
        org.jdom2.Element lElement = new org.jdom2.Element("Title");
        lElement.addContent(new org.jdom2.Element("Child"));
        lElement.setAttribute("Attrib", "Value");

        // Create a document containing the element.
        Document lDoc = new Document(lElement);

        ByteArrayOutputStream lWriter = new ByteArrayOutputStream();
        try {
            saveJdomToXml(lDoc, lWriter);
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println(lWriter);
    }
}
