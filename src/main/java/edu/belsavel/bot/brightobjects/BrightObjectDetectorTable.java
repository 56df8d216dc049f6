package edu.belsavel.bot.brightobjects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jdom2.Element;

/**
 * Built from one BrightObjectDetectorTable element. Response tables are keyed by their attributes
 * minus units. Tables sharing a key and carrying an integer numerical parameter are merged into
 * one tunable table.
 */
public class BrightObjectDetectorTable {

    // Public static constants.
    public static final String BRIGHT_OBJECT_DETECTOR_TABLES_TAG_NAME = "BrightObjectDetectorTable";
    public static final String NAME_ATTRIBUTE_NAME = "name";
    public static final String CATALOG_ATTRIBUTE_NAME = "catalog";
    public static final String CENTRAL_WAVELENGTH_TAG_NAME = "CentralWavelength";
    public static final String HAS_NUMERICAL_PARAMETER_ATTRIBUTE_NAME = "hasNumericalParameter";
    public static final boolean HAS_NUMERICAL_PARAMETER_DEFAULT_VALUE = true;
    public static final String INTEGER_TYPE = "integer";
    public static final String NUMERICAL_PARAMETER_DEFAULT_VALUE = "0";
    public static final String NUMERICAL_PARAMETER_NAME_ATTRIBUTE_NAME = "numericalParameterName";
    public static final String NUMERICAL_PARAMETER_TYPE_ATTRIBUTE_NAME = "numericalParameterType";
    public static final String NUMERICAL_PARAMETER_TYPE_DEFAULT_VALUE = INTEGER_TYPE;
    public static final String NUMERICAL_PARAMETER_NAME_DEFAULT_VALUE = CENTRAL_WAVELENGTH_TAG_NAME;
    public static final String TRUE_ATTRIBUTE_VALUE = "true";

    // Private data.
    private String fName = null;
    private String fCatalogType = null;
    private ReferenceParameters fReferenceParameters = null;
    private ResponseTablesMap fResponseTables = null;
    private RequiredParameters fRequiredParameters = null;
    private SeverityLevelsTable fSeverityLevelsTable = null;
    private TwoMassCountRateTable fTwoMassCountRateTable = null;

    private final Element me;   // The XML element the object was created from.  Used for debugging.

    // Create a detector table from the Jdom2.Element passed into the constructor.
    public BrightObjectDetectorTable(Element iXmlInitializer) throws Exception {

        // The source element is kept only when the apt.debug system property is exactly "true".
        // Otherwise it is null, and toString prints from null.
        if (System.getProperty("apt.debug", "false").equals("true")) {
            me = iXmlInitializer;
        } else {
            me = null;
        }

        // Throw an error if the element is not a detector table.
        if (!BRIGHT_OBJECT_DETECTOR_TABLES_TAG_NAME.equals(iXmlInitializer.getName())) {
            throw new Exception("Element tag name, \"" + iXmlInitializer.getName() + "\", must be \"" + BRIGHT_OBJECT_DETECTOR_TABLES_TAG_NAME + "\".");
        }

        // Throw an error if there is no name for the detector.
        if (iXmlInitializer.getAttributeValue(NAME_ATTRIBUTE_NAME) == null) {
            throw new Exception(NAME_ATTRIBUTE_NAME + " attribute must be specified.");
        }

        // Pull out whether there is a numerical parameter and, if so, its name and type.
        boolean lHasNumericalParameter = HAS_NUMERICAL_PARAMETER_DEFAULT_VALUE;
        String lNumericalParameterName = NUMERICAL_PARAMETER_NAME_DEFAULT_VALUE;
        String lNumericalParameterType = NUMERICAL_PARAMETER_TYPE_DEFAULT_VALUE;
        String lHasNumericalParameterAttribute = iXmlInitializer.getAttributeValue(HAS_NUMERICAL_PARAMETER_ATTRIBUTE_NAME);
        // A missing or empty attribute keeps the default of true. Any other value turns the
        // parameter off unless it is exactly "true", case-sensitive.
        if (lHasNumericalParameterAttribute != null && lHasNumericalParameterAttribute.length() > 0) {
            lHasNumericalParameter = lHasNumericalParameterAttribute.equals(TRUE_ATTRIBUTE_VALUE);
        }
        // The name and type attributes are read only when the parameter is on. Otherwise the
        // CentralWavelength and integer defaults stay and are still recorded in the reference
        // parameters below.
        if (lHasNumericalParameter) {
            String lNumericalParameterNameAttribute = iXmlInitializer.getAttributeValue(NUMERICAL_PARAMETER_NAME_ATTRIBUTE_NAME);
            if (lNumericalParameterNameAttribute != null && lNumericalParameterNameAttribute.length() > 0) {
                lNumericalParameterName = lNumericalParameterNameAttribute;
            }
            String lNumericalParameterTypeAttribute = iXmlInitializer.getAttributeValue(NUMERICAL_PARAMETER_TYPE_ATTRIBUTE_NAME);
            if (lNumericalParameterTypeAttribute != null && lNumericalParameterTypeAttribute.length() > 0) {
                lNumericalParameterType = lNumericalParameterTypeAttribute;
            }
        }

        // Initialize data with passed data.
        fName = iXmlInitializer.getAttributeValue(NAME_ATTRIBUTE_NAME);
        fCatalogType = iXmlInitializer.getAttributeValue(CATALOG_ATTRIBUTE_NAME);

        // Parse through the children of the passed element, creating objects for the children that need them.
        List lTables = iXmlInitializer.getChildren();
        // HashMap keys compare by content, so response tables with equal attribute maps land under
        // the same key.
        Map<HashMap<String, String>, Set<SimpleResponseTable>> lTunableResponseTableSets = new HashMap<>();
        Map<HashMap<String, String>, SimpleResponseTable> lNonTunableResponseTables = new HashMap<>();
        FieldResponseTypes lFieldResponseTypes = null;
        for (int i = 0; i < lTables.size(); i++) {

            // Parse each child and create an object of the correct type.
            Element lChild = (Element) lTables.get(i);
            String lTagName = lChild.getName();
            if (lTagName.equalsIgnoreCase(RequiredParameters.REQUIRED_PARAMETERS_TAG_NAME)) {
                fRequiredParameters = new RequiredParameters(lChild);
            } else if (lTagName.equalsIgnoreCase(ReferenceParameters.REFERENCE_PARAMETERS_TAG_NAME)) {
                ReferenceParameters lNewReferenceParameters = new ReferenceParameters(lChild);
                // Several ReferenceParameters children are merged in document order. A response
                // table's fallback lookup only sees those parsed before it, so child order
                // matters.
                if (fReferenceParameters != null) {
                    fReferenceParameters = ReferenceParameters.combine(fReferenceParameters, lNewReferenceParameters);
                } else {
                    fReferenceParameters = lNewReferenceParameters;
                }
            } else if (lTagName.equalsIgnoreCase(SeverityLevelsTable.SEVERITY_LEVELS_TAG_NAME)) {
                // A repeated SeverityLevels, RequiredParameters, FieldResponseTypes or
                // TwoMassCountRateTable child replaces the earlier one.
                fSeverityLevelsTable = new SeverityLevelsTable(lChild);
            } else if (lTagName.equalsIgnoreCase("ResponseTable")) {

                // Put any response tables that are not tunable in one Map.
                // Group tunable response tables with the same key into Sets kept in a separate Map.
                SimpleResponseTable lResponseTable = new SimpleResponseTable(lChild);
                // The key is a copy, so removing units does not touch the table's own attributes.
                // Tables differing only in units share a key.
                HashMap<String, String> lResponseTableKey = new HashMap<>(lResponseTable.getAttributes().getAllAttributes());

                // Take the units off the key.
                lResponseTableKey.remove(ResponseAttributes.UNITS_ATTRIBUTE_NAME);
                // The value stays "0" when there is no numerical parameter or the table has no
                // reference parameters. With the default integer type, such tables are still
                // grouped as tunable.
                String lNumericalParameterValueString = NUMERICAL_PARAMETER_DEFAULT_VALUE;
                if (lHasNumericalParameter) {
                    ReferenceParameters lResponsesReferenceParameters = lResponseTable.getReferenceParameters();
                    if (lResponsesReferenceParameters != null) {
                        lNumericalParameterValueString = lResponsesReferenceParameters.getParameterValue(lNumericalParameterName);
                        // Falling back to the detector-level value happens only when the table has
                        // its own reference parameters and they lack the name.
                        if ((lNumericalParameterValueString == null) && (fReferenceParameters != null)) {
                            lNumericalParameterValueString = fReferenceParameters.getParameterValue(lNumericalParameterName);
                        }
                    }
                }
                // Only a non-empty value with integer type makes a table tunable. A missing value
                // or any other type makes it non-tunable.
                if (lNumericalParameterValueString != null && lNumericalParameterValueString.length() > 0 && INTEGER_TYPE.equals(lNumericalParameterType)) {
                    Set<SimpleResponseTable> lTunableResponseTableSet = lTunableResponseTableSets.get(lResponseTableKey);
                    if (lTunableResponseTableSet == null) {
                        lTunableResponseTableSet = new HashSet<>();
                        lTunableResponseTableSets.put(lResponseTableKey, lTunableResponseTableSet);
                    }
                    lTunableResponseTableSet.add(lResponseTable);
                } else {
                    // A later non-tunable table with the same key replaces the earlier one.
                    lNonTunableResponseTables.put(lResponseTableKey, lResponseTable);
                }
            } else if (lTagName.equalsIgnoreCase(FieldResponseTypes.FIELD_RESPONSE_TYPES_TAG_NAME)) {
                lFieldResponseTypes = new FieldResponseTypes(lChild);
            } else if (lTagName.equalsIgnoreCase("TwoMassCountRateTable")) {
                fTwoMassCountRateTable = new TwoMassCountRateTable(lChild);
            } else {
                // Any unrecognised child aborts construction of the whole detector table.
                throw new Exception(lTagName + " tag name not expected.");
            }
        }

        // Create the tunable response table interpolators for the entries that have the same key (other than the numerical parameter).
        Map<HashMap<String, String>, TunableResponseTable> lTunableResponseTables = new HashMap<>();
        Iterator<HashMap<String, String>> iter = lTunableResponseTableSets.keySet().iterator();
        while (iter.hasNext()) {
            HashMap<String, String> lKey = iter.next();
            Set<SimpleResponseTable> lTabless = lTunableResponseTableSets.get(lKey);

            // Create the response table.
            TunableResponseTable lTunableTable = new IntTunableResponseTable(lTabless.toArray(new SimpleResponseTable[0]), lNumericalParameterName, 2);
            lTunableResponseTables.put(lKey, lTunableTable);
        }

        // Combine all individual response tables together to make the ResponseTablesMap.
        Map<HashMap<String, String>, ResponseTableInterface> lAllResponseTables = new HashMap<HashMap<String, String>, ResponseTableInterface>(lNonTunableResponseTables);
        // Tunable entries go in last, so they replace a non-tunable table that has the same key.
        lAllResponseTables.putAll(lTunableResponseTables);

        // Create a default set of field response types if none are specified.
        if (lFieldResponseTypes == null) {
            lFieldResponseTypes = new FieldResponseTypes(new String[0]);
        }
        fResponseTables = new ResponseTablesMap(lAllResponseTables, lFieldResponseTypes);

        // Add the numerical parameter information (whether there is one, what its name is, and what its type is) to the reference parameters.
        List<ReferenceParameter> lNumericalReferenceParametersList = new Vector<>();
        // The flag is stored as the string "true" or "false", next to the name and type. It is
        // merged into any reference parameters parsed from XML.
        lNumericalReferenceParametersList.add(new ReferenceParameter(HAS_NUMERICAL_PARAMETER_ATTRIBUTE_NAME, "" + lHasNumericalParameter));
        lNumericalReferenceParametersList.add(new ReferenceParameter(NUMERICAL_PARAMETER_NAME_ATTRIBUTE_NAME, lNumericalParameterName));
        lNumericalReferenceParametersList.add(new ReferenceParameter(NUMERICAL_PARAMETER_TYPE_ATTRIBUTE_NAME, lNumericalParameterType));
        ReferenceParameters lNumericalReferenceParameters = new ReferenceParameters(lNumericalReferenceParametersList.toArray(new ReferenceParameter[0]));
        if (fReferenceParameters != null) {
            fReferenceParameters = ReferenceParameters.combine(fReferenceParameters, lNumericalReferenceParameters);
        } else {
            fReferenceParameters = lNumericalReferenceParameters;
        }

        // Create blank RequiredParameters if none exist once the original XML file has been
        // parsed.
        if (fRequiredParameters == null) {
            // Required and reference parameters are never null after construction. The severity
            // and 2MASS tables stay null if absent.
            fRequiredParameters = new RequiredParameters(new String[0]);
        }
    }

    // Return the name of the detector.
    public String getName() {
        return fName;
    }

    // Return the catalog type of the detector.
    public String getCatalogType() {
        return fCatalogType;
    }

    // Return the key for this detector.
    public String getKey() {
        // A missing catalog gives a key such as "name:null".
        return fName + ":" + fCatalogType;
    }

    // Return the reference parameters.
    public ReferenceParameters getReferenceParameters() {
        return fReferenceParameters;
    }

    // Return the response tables.
    public ResponseTablesMap getResponseTables() {
        return fResponseTables;
    }

    // Return the required parameters.
    public RequiredParameters getRequiredParameters() {
        return fRequiredParameters;
    }

    // Return the severity levels.
    public SeverityLevelsTable getSeverityLevelsTable() {
        return fSeverityLevelsTable;
    }

    // Return the 2MASS count rate table.
    public TwoMassCountRateTable getTwoMassCountRateTable() {
        return fTwoMassCountRateTable;
    }

    @Override
    public String toString() {
        // This prints nothing useful unless apt.debug was "true" at construction.
        return HstBrightObjectLookupTable.printElement("", me);
    }
}
