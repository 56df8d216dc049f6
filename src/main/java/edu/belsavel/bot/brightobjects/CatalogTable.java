package edu.belsavel.bot.brightobjects;

import java.util.LinkedHashMap;
import java.util.List;

import org.jdom2.Element;

/**
 * Maintains a table of possible catalogs, one for each Detector class.
 */
public class CatalogTable {

    /** string name of the catalog xml tag associated with this class. */
    public static final String CATALOG_TABLE_TAG_NAME = "CatalogTable";
    /** string name of the CatalogType tag. */
    public static final String CATALOG_TYPE_TAG_NAME = "CatalogType";
    /**
     * string attribute name for the detector name. The detector name is the key
     * value by which the data is accessed in this class' HashMap.
     */
    public static final String DETECTOR_ATTRIBUTE_NAME = "detector";
    /** string attribute name for the catalog type. */
    public static final String CATALOG_ATTRIBUTE_NAME = "catalog";

    /**
     * Keys are detector names and values are catalog names. Insertion order is kept. A repeated
     * detector replaces the earlier value but keeps its original position.
     */
    private LinkedHashMap fCatalogHashMap = new LinkedHashMap();


    /**
     * Constructor that adds all catalogs specified in the Element.
     *
     * @param iXmlInitializer
     *            the XML element that we create this class from.(value not
     *            null)
     * @throws Exception
     *            if the element or one of its children is malformed.
     */
    public CatalogTable(Element iXmlInitializer) throws Exception {
        // The root tag must match exactly, while child tags are compared case-insensitively.
        if (!iXmlInitializer.getName().equals(CATALOG_TABLE_TAG_NAME)) {
            throw new Exception("Element tag name, \"" + iXmlInitializer.getName() + "\", must be \"" + CATALOG_TABLE_TAG_NAME + "\".");
        }

        // Add the data from the children of this element to our HashMap.
        List children = iXmlInitializer.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Element e = (Element) children.get(i);

            // If a child of type CatalogType...
            if (e.getName().equalsIgnoreCase(CATALOG_TYPE_TAG_NAME)) {
                // Get the detector attribute to use as the key to our
                // HashMapy.
                String sDetector = e.getAttributeValue(DETECTOR_ATTRIBUTE_NAME);
                String sCatalog = e.getAttributeValue(CATALOG_ATTRIBUTE_NAME);
                // Both attributes are required. A missing one aborts construction of the whole
                // table.
                if (sDetector == null) {
                    throw new Exception(DETECTOR_ATTRIBUTE_NAME + " " + "attribute must be supplied.");
                }
                if (sCatalog == null) {
                    throw new Exception(CATALOG_ATTRIBUTE_NAME + " " + "attribute must be supplied.");
                }
                fCatalogHashMap.put(sDetector, sCatalog);
            } else {
                // Any child other than CatalogType also aborts construction.
                throw new Exception(CATALOG_TYPE_TAG_NAME + " tag name " + "expected instead of " + e.getName() + ".");
            }
        }
    }

    /**
     * Gets the catalog type to use for the given detector name.
     *
     * @param iDetector
     *            the detector name used as the key for the catalog lookup. (value
     *            not null).
     *
     * @return the string name of the catalog to search.
     */
    public String getCatalogType(String iDetector) {
        // Returns null for an unknown detector. Keys match exactly, including case.
        return (String) (fCatalogHashMap.get(iDetector));
    }

}
