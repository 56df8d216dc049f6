package edu.belsavel.bot.brightobjects;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.jdom2.Element;

/**
 * Loaded from an XML file, resource or element. It holds instrument-wide tables and the detector
 * tables in document order.
 */
public class BrightObjectInstrumentTable {

    public static final String BRIGHT_OBJECT_INSTRUMENT_TABLES_TAG_NAME = "BrightObjectInstrumentTable";
    public static final String NAME_ATTRIBUTE_NAME = "name";

    // Private data.
    private String fName = null;
    /**
     * Insertion order lets getDetectorTable return the first match in file order. A repeated
     * name:catalog key replaces the earlier table but keeps its position.
     */
    private final LinkedHashMap<String, BrightObjectDetectorTable> fDetectorTablesHashMap = new LinkedHashMap<>();    // Map of BrightObjectDetectorTables, indexed by key.
    private RequiredParameters fRequiredParameters = null;
    private ReferenceParameters fReferenceParameters = null;
    private SpectralTypeConversionTables fSpectralTypeConversionTables = null;
    private VCritTable fVCritTable = null;
    private CatalogTable fCatalogTable = null;

    // JDom Element used to initialize the class
    private final Element me;

    // Create an instrument table based on the file name specified.
    public BrightObjectInstrumentTable(String sFilenameIn) throws Exception {

        // Try to open the file as a resource first, then just as a file name.
        InputStream iStream = HstBrightObjectLookupTable.class.getResourceAsStream(sFilenameIn);
        // The resource is resolved relative to HstBrightObjectLookupTable's class. If it is not
        // found, the name is opened as a file path, which throws if absent.
        if (iStream == null) {
            iStream = new FileInputStream(sFilenameIn);
        }

        // Parse the input file.
        Element lTopElement;
        try (InputStream lStream = iStream) {
            lTopElement = BrightObjectUtilities.loadJdomFromXml(lStream).getRootElement();
        }

        // The element is retained only when apt.debug is "true". toString relies on it.
        if (System.getProperty("apt.debug", "false").equals("true")) {
            me = lTopElement;
        } else {
            me = null;
        }

        // Fill the objects data with the parsed data.
        initialize(lTopElement);
    }

    // Create a BrightObjectInstrumentTable from the specified Jdom2.Element.
    public BrightObjectInstrumentTable(Element iXmlInitializer) throws Exception {

        if (System.getProperty("apt.debug", "false").equals("true")) {
            me = iXmlInitializer;
        } else {
            me = null;
        }

        // Fill the objects data with the parsed data.
        initialize(iXmlInitializer);
    }

    protected void initialize(Element iXmlInitializer) throws Exception {

        // Throw an error if the element is not an instrument table.
        if (!iXmlInitializer.getName().equalsIgnoreCase(BRIGHT_OBJECT_INSTRUMENT_TABLES_TAG_NAME)) {
            throw new Exception("Element tag name, \"" + iXmlInitializer.getName() + "\", must be \"" + BRIGHT_OBJECT_INSTRUMENT_TABLES_TAG_NAME + "\".");
        }

        // Throw an error if there is no name for the instrument.
        if (iXmlInitializer.getAttributeValue(NAME_ATTRIBUTE_NAME) == null) {
            throw new Exception(NAME_ATTRIBUTE_NAME + " attribute must be specified.");
        }
        fName = iXmlInitializer.getAttributeValue(NAME_ATTRIBUTE_NAME);

        // Parse through the XML data, creating objects for any children of this element.
        List children = iXmlInitializer.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Element element = (Element) children.get(i);
            String sTagName = element.getName();

            if (sTagName.equalsIgnoreCase(RequiredParameters.REQUIRED_PARAMETERS_TAG_NAME)) {
                fRequiredParameters = new RequiredParameters(element);
            } else if (sTagName.equalsIgnoreCase(ReferenceParameters.REFERENCE_PARAMETERS_TAG_NAME)) {
                // Unlike detector tables, a repeated ReferenceParameters child replaces the
                // earlier one rather than being combined.
                fReferenceParameters = new ReferenceParameters(element);
            } else if (sTagName.equalsIgnoreCase("SpectralTypeConversion")) {
                fSpectralTypeConversionTables = new SpectralTypeConversionTables(element);
            } else if (sTagName.equalsIgnoreCase(VCritTable.VCRIT_TABLE_TAG_NAME)) {
                fVCritTable = new VCritTable(element);
            } else if (sTagName.equalsIgnoreCase("CatalogTable")) {
                fCatalogTable = new CatalogTable(element);
            } else if (sTagName.equalsIgnoreCase(BrightObjectDetectorTable.BRIGHT_OBJECT_DETECTOR_TABLES_TAG_NAME)) {

                // Add the detector table to the LinkedHashMap.
                BrightObjectDetectorTable detectorTable = new BrightObjectDetectorTable(element);
                String sKey = detectorTable.getKey();
                fDetectorTablesHashMap.put(sKey, detectorTable);
            } else {
                throw new Exception(sTagName + " tag name not expected.");
            }
        }

        // Create blank ReferenceParameters if none exist once the original XML file has been parsed.
        if (fReferenceParameters == null) {
            // After initialize, reference and required parameters are never null. The spectral,
            // VCrit and catalog tables stay null when absent.
            fReferenceParameters = new ReferenceParameters(new ReferenceParameter[0]);
        }

        // Create blank RequiredParameters if none exist once the original XML file has been
        // parsed.
        if (fRequiredParameters == null) {
            fRequiredParameters = new RequiredParameters(new String[0]);
        }
    }

    // Return the DetectorTable with the detector name and catalog type specified.
    public BrightObjectDetectorTable getDetectorTable(String sDetectorIn, String iCatalog) {

        BrightObjectDetectorTable detectorTable = null;

        // Iterate through the detector tables, stopping when one with the same detector name (and possibly catalog) is found.
        Iterator<String> iter = fDetectorTablesHashMap.keySet().iterator();
        while (iter.hasNext()) {
            String sKey = iter.next();
            BrightObjectDetectorTable table = fDetectorTablesHashMap.get(sKey);

            // See if the detector names and catalog types are the same.
            String sTableName = table.getName();
            String sTableCatalogType = table.getCatalogType();
            // Names match case-insensitively. A null catalog accepts any catalog type, so the
            // first detector with that name wins. The result is null when nothing matches.
            boolean bDetectorOK = sTableName.equalsIgnoreCase(sDetectorIn);
            boolean bCatalogOK = (iCatalog == null || sTableCatalogType.equalsIgnoreCase(iCatalog));
            if (bDetectorOK && bCatalogOK) {
                detectorTable = table;

                // Stop iterating.
                break;
            }
        }

        return detectorTable;
    }

    // Get the required parameters.
    public final RequiredParameters getRequiredParameters() {
        return fRequiredParameters;
    }

    // Get the reference parameters.
    public final ReferenceParameters getReferenceParameters() {
        return fReferenceParameters;
    }

    // Get the spectral type conversion table.
    public final SpectralTypeConversionTables getSpectralTypeConversionTables() {
        return fSpectralTypeConversionTables;
    }

    // Get the VCrit table.
    public final VCritTable getVCritTable() {
        return fVCritTable;
    }

    // Get the name of this instrument.
    public final String getName() {
        return fName;
    }

    // Get the catalog type that should be used for the passed detector.
    public final String getCatalogType(String sDetectorIn) {

        // This delegates to the CatalogTable child parsed in initialize, if there was one.
        if (fCatalogTable == null) {
            return null;
        }
        return fCatalogTable.getCatalogType(sDetectorIn);
    }

    @Override
    public String toString() {
        return HstBrightObjectLookupTable.printElement("", me);
    }

}
