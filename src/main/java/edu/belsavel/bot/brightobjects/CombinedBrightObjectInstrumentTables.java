package edu.belsavel.bot.brightobjects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

/**
 * Class that maintains a collection of BrightObjectInstrumentTables parsed from
 * from an XML file.
 */
class CombinedBrightObjectInstrumentTables {

    /** string name of the XML tag associated with this class. */
    public static final String COMBINED_INSTRUMENTS_TABLE_TAG_NAME = "CombinedInstrumentsTable";
    public static final String BRIGHT_OBJECT_INSTRUMENT_TABLE_TAG_NAME = "BrightObjectInstrumentTable";
    public static final String FILE_ATTRIBUTE_NAME = "file";
    public static final String INSTRUMENT_ATTRIBUTE_NAME = "instrument";
    /**
     * Map of useful information for each instrument name. In this map the key
     * field is the instrument name. The value is a handle to a
     * BrightObjectInstrumentTable object that describes an instrument and
     * observing modes.
     */
    private final Map fInstrumentsTables = new HashMap();

    /**
     * Constructor that adds all instrument tables specified in the Element.
     *
     * @param iXmlInitializer
     *            the XML element that we create this class from.(value not
     *            null)
     * @throws Exception
     *             if the element or one of its children is malformed.
     */
    public CombinedBrightObjectInstrumentTables(Element iXmlInitializer) throws Exception {
        // Unlike CatalogTable, the root and child tags are compared case-insensitively.
        if (!iXmlInitializer.getName().equalsIgnoreCase(COMBINED_INSTRUMENTS_TABLE_TAG_NAME)) {
            throw new Exception("Element tag name, \"" + iXmlInitializer.getName() + "\", must be \"" + COMBINED_INSTRUMENTS_TABLE_TAG_NAME + "\".");
        }

        // Add the data from the children of this element to our HashMap.
        List lTables = iXmlInitializer.getChildren();
        for (int i = 0; i < lTables.size(); i++) {
            Element lChild = (Element) lTables.get(i);

            // If a child of type BrightObjectInstrumentTable...
            if (lChild.getName().equalsIgnoreCase(BRIGHT_OBJECT_INSTRUMENT_TABLE_TAG_NAME)) {
                String sFileName = lChild.getAttributeValue(FILE_ATTRIBUTE_NAME);
                // A child without a file attribute is skipped silently rather than rejected.
                if (sFileName != null) {
                    BrightObjectInstrumentTable lTable = new BrightObjectInstrumentTable(sFileName);
                    // The key is the name read from the loaded table, not an attribute of the
                    // element. Two files with the same name leave only the later one.
                    String sKey = lTable.getName();
                    fInstrumentsTables.put(sKey, lTable);
                }
            } else {
                // Any other child tag aborts construction.
                throw new Exception(BRIGHT_OBJECT_INSTRUMENT_TABLE_TAG_NAME + " tag name " + "expected instead of " + lChild.getName() + ".");
            }
        }
    }

    /**
     * Returns an BrightObjectInstrumentTable given the instrument name.
     * Any name starting with "NIC" is looked up as "NICMOS".
     *
     * @param iInstrumentName
     *            the name of the instrument to lookup. (value not null)
     * @return an BrightObjectInstrumentTable object describing the input
     *         instrument.
     */
    public final BrightObjectInstrumentTable getInstrumentTable(String iInstrumentName) {
        // A prefix match that is case-sensitive: "NIC1" and "NIC3" look up "NICMOS", but "nic1"
        // does not. Unknown names return null.
        if (iInstrumentName.indexOf("NIC") == 0) {
            iInstrumentName = "NICMOS";
        }
        return (BrightObjectInstrumentTable) fInstrumentsTables.get(iInstrumentName);
    }
}
