/*
 * Reads a set of field response type names from an XML element's matching children or from a
 * string array. Storing them in a TreeSet drops duplicates and keeps them in natural string order.
 */
package edu.belsavel.bot.brightobjects;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jdom2.Element;

public class FieldResponseTypes {
    
    public static final String FIELD_RESPONSE_TYPES_TAG_NAME = "FieldResponseTypes".intern();
    private static final String FIELD_RESPONSE_TYPE_TAG_NAME = "FieldResponseType".intern();

    private final Set<String> fFieldResponseTypes = new TreeSet<String>();

    public FieldResponseTypes(Element iXmlInitializer) throws Exception {
        // Both sides are interned, so reference comparison gives the same result as equals for the
        // tag name.
        if (iXmlInitializer.getName().intern() != FieldResponseTypes.FIELD_RESPONSE_TYPES_TAG_NAME) { // testing intern()s for == works here
            throw new Exception("Element tag name, \"" + iXmlInitializer.getName() + "\", must be \"" + FieldResponseTypes.FIELD_RESPONSE_TYPES_TAG_NAME + "\".");
        }
        List<Element> lReferenceParameterElements = iXmlInitializer.getChildren(FieldResponseTypes.FIELD_RESPONSE_TYPE_TAG_NAME);
        for (int i = 0; i < lReferenceParameterElements.size(); i++) {
            Element lChild = lReferenceParameterElements.get(i);
            // Text is trimmed before insertion, so " X " and "X" end up as one entry.
            fFieldResponseTypes.add(lChild.getTextTrim());
        }
    }
    public FieldResponseTypes(String[] iFieldResponseTypes) {
        for (int i = 0; i < iFieldResponseTypes.length; i++) {
            fFieldResponseTypes.add(iFieldResponseTypes[i]);
        }
    }
    /**
     * Returns a fresh array in sorted order on each call.
     */
    public final String[] getFieldResponseTypes() {
        return fFieldResponseTypes.toArray(new String[0]);
    }

}
