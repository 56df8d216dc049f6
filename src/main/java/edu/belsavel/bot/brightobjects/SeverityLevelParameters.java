package edu.belsavel.bot.brightobjects;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jdom2.Attribute;
import org.jdom2.Element;

/**
 * Severity level parameters describe the conditions that determine a severity level for a best
 * exposure. The parameters are the values of a combination of exposure characteristics, such as,
 * signal to noise ratio, search frequency, etc. There are also the severity level name and values
 * describing its descriptive threshold such as "warn", "exception", and "saturation".
 *
 * @see SeverityLevel
 *
 */
public class SeverityLevelParameters
        {
    //
    // Constants
    //
    public static final String EXCEPTION_ATTRIBUTE_NAME = "exception".intern();
    /**
     * The tag and attribute names are interned so that SeverityLevelsTable can compare element
     * names to them by identity (!=) after calling intern().
     */
    public static final String NAME_ATTRIBUTE_NAME = "name".intern();
    public static final String RESPONSE_TYPE_ATTRIBUTE_NAME = "responseType".intern();
    public static final String SEVERITY_LEVEL_TAG_NAME = "SeverityLevel".intern();
    public static final String UNIT_TYPE_ATTRIBUTE_NAME = "unitType".intern();
    public static final String UNITS_ATTRIBUTE_NAME = "units".intern();
    public static final String V_MINUS_R_RED_LIMIT_ATTRIBUTE_NAME = "v-r-redLimit".intern();
    public static final String VALUE_ATTRIBUTE_NAME = "value".intern();
    public static final String WARN_ATTRIBUTE_NAME = SeverityLevel.WARN_ATTRIBUTE_NAME.intern();

    //
    // Data Members
    //
    private final Map<String, String> fParameters;

    /**
     * Constructs an instance from an xml element.
     *
     * @param iXmlInitializer
     * @throws Exception
     *             thrown if iXmlInitializer lacks one of the required attributes.
     */
    public SeverityLevelParameters(Element iXmlInitializer) throws Exception
    {
        // Do this to throw exceptions when iXmlInitializer doesn't properly
        // initialize a
        // SeverityLevelParameters object.
        if (iXmlInitializer.getAttributeValue(NAME_ATTRIBUTE_NAME) == null) {
            // The attributes are checked in the order name, value, units, unitType, responseType,
            // and only the first missing one is reported.
            throw new Exception(NAME_ATTRIBUTE_NAME + " attribute must be supplied.");
        }
        if (iXmlInitializer.getAttributeValue(VALUE_ATTRIBUTE_NAME) == null) {
            throw new Exception(VALUE_ATTRIBUTE_NAME + " attribute must be supplied.");
        }
        if (iXmlInitializer.getAttributeValue(UNITS_ATTRIBUTE_NAME) == null) {
            throw new Exception(UNITS_ATTRIBUTE_NAME + " attribute must be supplied.");
        }
        if (iXmlInitializer.getAttributeValue(UNIT_TYPE_ATTRIBUTE_NAME) == null) {
            throw new Exception(UNIT_TYPE_ATTRIBUTE_NAME + " attribute must be supplied.");
        }
        if (iXmlInitializer.getAttributeValue(RESPONSE_TYPE_ATTRIBUTE_NAME) == null) {
            throw new Exception(RESPONSE_TYPE_ATTRIBUTE_NAME + " attribute must be supplied.");
        }

        //
        // Make an immutable map - used for hashing.
        //
        fParameters = ImmutableMap.copyOf(BrightObjectUtilities.getElementAttributes(iXmlInitializer));

    }

    /**
     *
     * @param iName
     *            Unique name of severity level.
     * @param iUnits
     *            Units of the severity level, i.e. counts, counts/second, electrons, or
     *            electrons/second
     */
    public SeverityLevelParameters(String iName, String iUnits)
    {
        // Make an immutable map - used for hashing.
        fParameters = ImmutableMap.of( //
                NAME_ATTRIBUTE_NAME, iName, //
                WARN_ATTRIBUTE_NAME, SeverityLevel.NO_WARNING, //
                RESPONSE_TYPE_ATTRIBUTE_NAME, "none", //
                UNIT_TYPE_ATTRIBUTE_NAME, "", //
                UNITS_ATTRIBUTE_NAME, iUnits);

    }

    /**
     *
     * @param iRootElementName
     * @return an JDOM element representing this object.
     */
    public Element toJdom(String iRootElementName)
    {
        // A null or empty root name falls back to "SeverityLevelParameters".
        String lRootElementName = iRootElementName;
        if (lRootElementName == null || lRootElementName.length() == 0) {
            lRootElementName = "SeverityLevelParameters";
        }
        Element lElement = new Element(lRootElementName);
        // The attributes are written in fParameters iteration order, which for an ImmutableMap is
        // its insertion order.
        Iterator<String> lKeys = this.fParameters.keySet().iterator();
        while (lKeys.hasNext()) {
            String lKey = lKeys.next();
            String lValue = this.getParameter(lKey);
            lElement.getAttributes().add(new Attribute(lKey, lValue));
        }
        return lElement;
    }

    @Override
    public boolean equals(Object iCompareObject)
    {
        // This test also covers a null argument, which compareTo would fail on. A subclass
        // instance never equals a base instance.
        if (iCompareObject == null || iCompareObject.getClass() != this.getClass()) {
            return false;
        }
        // compareTo returns 0 only when both maps hold the same keys with equal values, so equals
        // agrees with hashCode.
        return this.compareTo(iCompareObject) == 0;
    }

    public int hashCode()
    {
        // fParameters is immutable, so the hash stays stable while the object sits in a HashSet,
        // such as the sets in SeverityLevelsTable.
        return fParameters.hashCode();
    }

    /**
     * The values of the smaller key set are compared with the values stored under the same keys in
     * the other object. The first pair of values that differ determines the sign of the comparison.
     * If one value is null and the other not, then the instance with the null value is less than
     * the other instance. If all compared values are equal, then the difference in the sizes of the
     * key sets determines which one is larger.
     *
     * @return -1 if this object is less than object, 0 if this objects is equal to object. 1 if
     *         this object is larger than.
     */
    public int compareTo(Object iCompareObject)
    {
        // What type is iCompareObject
        //
        if (iCompareObject.getClass() != this.getClass()) {
            // A null argument throws NullPointerException at getClass() before this check is
            // reached.
            throw new ClassCastException();
        }
        //
        SeverityLevelParameters lCompareParameters = (SeverityLevelParameters) iCompareObject;

        int lComparison = 0;
        // getParameters() returns HashMap copies, so keys are visited in hash order. Which
        // differing key decides the result follows that order, not the XML order.
        Set lThisKeys = this.getParameters().keySet();
        Set lCompareKeys = lCompareParameters.getParameters().keySet();
        // This has fewer keys, so only its keys are walked. Its own values are never null here; a
        // null value means the other object lacks that key.
        if (lThisKeys.size() < lCompareKeys.size()) {
            Iterator lThisIter = lThisKeys.iterator();
            while (lThisIter.hasNext()) {
                String lKey = (String) lThisIter.next();
                String lThisValue = this.getParameter(lKey);
                String lCompareValue = lCompareParameters.getParameter(lKey);
                if (lThisValue != null || lCompareValue != null) {
                    if (lThisValue == null) {
                        lComparison = -1;
                        break;
                    } else {
                        if (lCompareValue == null) {
                            lComparison = 1;
                            break;
                        } else {
                            lComparison = lThisValue.compareTo(lCompareValue);
                        }
                    }
                }
                if (lComparison != 0) {
                    break;
                }
            }
            // All shared keys matched, so the smaller map is ordered first. Example: {name=a}
            // against {name=a, value=1} gives -1.
            if (lComparison == 0) {
                lComparison = -1;
            }
        } else {
            if (lThisKeys.size() > lCompareKeys.size()) {
                Iterator lCompareIter = lCompareKeys.iterator();
                while (lCompareIter.hasNext()) {
                    String lKey = (String) lCompareIter.next();
                    String lThisValue = this.getParameter(lKey);
                    String lCompareValue = lCompareParameters.getParameter(lKey);
                    if (lThisValue != null || lCompareValue != null) {
                        if (lThisValue == null) {
                            lComparison = -1;
                            break;
                        } else {
                            if (lCompareValue == null) {
                                lComparison = 1;
                                break;
                            } else {
                                lComparison = lThisValue.compareTo(lCompareValue);
                            }
                        }
                    }
                    if (lComparison != 0) {
                        break;
                    }
                }
                // This mirrors the branch above. The larger map is ordered last, so the result is
                // 1.
                if (lComparison == 0) {
                    lComparison = 1;
                }
            } else {
                // Both sets have the same size.
                Iterator lThisIter = lThisKeys.iterator();
                while (lThisIter.hasNext()) {
                    String lKey = (String) lThisIter.next();
                    String lThisValue = this.getParameter(lKey);
                    String lCompareValue = lCompareParameters.getParameter(lKey);
                    if (lThisValue != null || lCompareValue != null) {
                        if (lThisValue == null) {
                            lComparison = -1;
                            break;
                        } else {
                            if (lCompareValue == null) {
                                lComparison = 1;
                                break;
                            } else {
                                lComparison = lThisValue.compareTo(lCompareValue);
                            }
                        }
                    }
                    if (lComparison != 0) {
                        break;
                    }
                }
            }
        }

        return lComparison;
    }

    public final String getName()
    {
        return fParameters.get(NAME_ATTRIBUTE_NAME);
    }

    /**
     * This returns a new mutable copy. Changing it does not affect this object.
     */
    public final Map<String, String> getParameters()
    {
        return new HashMap<String, String>(fParameters);
    }

    /**
     * This returns null for a parameter that is not present.
     */
    public final String getParameter(String iParameterName)
    {
        return fParameters.get(iParameterName);
    }

    /**
     *
     * @return responseType attribute as String
     */
    public final String getResponseType()
    {
        return fParameters.get(RESPONSE_TYPE_ATTRIBUTE_NAME);
    }

    /**
     *
     * @return responseType attribute as enum
     */
    public final ResponseType getResponseTypeEnum()
    {
        // A missing, unknown or "none" responseType maps to NONE. The second constructor's "none"
        // reaches NONE through this fallback.
        return ResponseType.caseInsensitiveValueOf(fParameters.get(RESPONSE_TYPE_ATTRIBUTE_NAME));
    }

    /**
     * @return units supplied from the web Exposure Time Calculator "units" attribute.
     */
    public final String getUnits()
    {
        return fParameters.get(UNITS_ATTRIBUTE_NAME);
    }

    /**
     * @return type of units. This defines how the threshold quantities are to be derived. "value"
     *         stores the threshold amount from the Web ETC.
     */
    public final String getUnitType()
    {
        return fParameters.get(UNIT_TYPE_ATTRIBUTE_NAME);
    }

    /**
     * @return unit's value supplied from the web Exposure Time Calculator "value" attribute
     */
    public final String getValue()
    {
        return fParameters.get(VALUE_ATTRIBUTE_NAME);
    }

    @Override
    public String toString()
    {
        return this.fParameters.toString();
    }

    /**
     * This is true only for an exact match with SeverityLevel.YES_WARNING. A missing warn
     * attribute gives false.
     */
    public boolean isErrorIfExceeded()
    {
        String lIsError = getParameter(WARN_ATTRIBUTE_NAME);
        if (SeverityLevel.YES_WARNING.equals(lIsError)) {
            return true;
        }
        return false;
    }

    public static enum ResponseType {
        /**
         * NONE's canonical name "" is never matched explicitly. caseInsensitiveValueOf returns
         * NONE for everything except local and global.
         */
        LOCAL("local"), GLOBAL("global"), NONE("");

        private final String fCannonicalName;

        private ResponseType(String iCannonicalName)
        {
            this.fCannonicalName = iCannonicalName;
        }

        public String getCannoncalName()
        {
            return this.fCannonicalName;
        }

        /**
         * The match ignores case, so "LOCAL" and "Local" both give LOCAL. A null argument gives
         * NONE, because equalsIgnoreCase(null) is false.
         */
        public static ResponseType caseInsensitiveValueOf(String iValue)
        {
            if (LOCAL.getCannoncalName().equalsIgnoreCase(iValue)) {
                return LOCAL;
            }
            if (GLOBAL.getCannoncalName().equalsIgnoreCase(iValue)) {
                return GLOBAL;
            } else {
                return NONE;
            }
        }
    }

    }
