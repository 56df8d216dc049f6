package edu.belsavel.bot.brightobjects;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * <p>
 * A ObjectAnalysis contains all of the information on how a star will affect the
 * result of taking a specified exposure (i.e. this information is for a
 * particular object and exposure combination).
 * </p>
 */
public class ObjectAnalysis implements Comparable
{

    /**
     * Returns a ObjectAnalysis that shows that no science or health concerns
     * exist for this object/exposures pair.
     * 
     * @param iTarget
     * @param iBotExposure
     * @param iOkayReason
     * @return the ObjectAnalysis
     */
    public static ObjectAnalysis makeIgnoredAnalysis(BrightObjectTarget iTarget, HstBrightObjectExposure iBotExposure, String iOkayReason)
    {
        // Directions to a permanently null response
        final DetectorSimpleResponse lZeroSimpleResponse = new DetectorSimpleResponse("none", 0.0, 0.0, 0.0, 0.0);
        final DetectorCompoundResponse lZeroCompoundResponse = new DetectorCompoundResponse(new DetectorSimpleResponse[] { lZeroSimpleResponse });

        // Explanation of permanently null response
        final SeverityLevelParameters lSafeParameter = new SeverityLevelParameters(iOkayReason, "---");

        return new ObjectAnalysis(iTarget, iBotExposure.getDescription(), new SeverityLevelParameters[] { lSafeParameter }, new SeverityLevel[] { SeverityLevel.SEVERITY_LEVEL_OKAY }, lZeroCompoundResponse);
    }

    // **************************************************************************
    // Instance Variables
    // **************************************************************************

    private BrightObjectTarget fTarget = null;
    private DetectorCompoundResponse fResponse = null;
    private boolean fIsSafe = false, fHasScienceConcern = false, fHasHealthConcern = false, fHasUnknownConcern = false;
    private HstExposureDescription fExposureDescription = null;
    private final TreeMap<String, List<SeverityLevelParameters>> fSeverityLevelParameters = Maps.newTreeMap();
    private final TreeMap<String, List<SeverityLevel>> fSeverityLevelChecks = Maps.newTreeMap();

    /**
     * <p>
     * Constructor
     * </p>
     * 
     * <p>
     * iSeverityLevelsParameters (and iSeverityLevelsChecks) have the same type,
     * and must correspond to each other in order of appearance in the array, but
     * they are separate from each other because they are accessed independently.
     * </p>
     * 
     * @param iTarget
     *            A BrightObjectTarget that is to be viewed through the
     *            corresponding exposure.
     * @param iExposureDescription
     *            A HstExposureDescription describes (some) hardware
     *            configuration settings.
     * @param iSeverityLevelsParameters
     *            An array of SeverityLevelParameters. SeverityLevels are given
     *            hierarchically in order of "importance", i.e. First is most
     *            important. These parameters are independent of the actual
     *            response of the object.
     * @param iSeverityLevelsChecks
     *            An array of SeverityLevels, each giving the state of the
     *            object-exposure pair for each SeverityLevelParameters.
     * @param iResponse
     *            A DetectorCompoundResponse for the object-exposure pair giving
     *            detector counts and saturation time.
     */
    public ObjectAnalysis(BrightObjectTarget iTarget, HstExposureDescription iExposureDescription, SeverityLevelParameters[] iSeverityLevelsParameters, SeverityLevel[] iSeverityLevelsChecks,
            DetectorCompoundResponse iResponse)
    {
        // The two arrays must be index-aligned. A checks array shorter than the parameters array
        // throws ArrayIndexOutOfBoundsException, and extra checks are ignored.
        super();
        this.fTarget = iTarget;
        this.fExposureDescription = iExposureDescription;
        this.fResponse = iResponse;

        // Pairs are grouped by response type, and order within a type is kept. For example, types
        // A,B,A at indexes 0,1,2 give A -> [p0,p2] and B -> [p1], with the checks grouped the same
        // way.
        for (int i = 0; i < iSeverityLevelsParameters.length; i++)
        {
            final String lResponseType = iSeverityLevelsParameters[i].getResponseType();

            if (!fSeverityLevelParameters.containsKey(lResponseType))
            {
                // Both lists are created together, so the two maps always share the same key set.
                // Every walk below relies on the list at index j of one map matching index j of
                // the other.
                fSeverityLevelParameters.put(lResponseType, new Vector<SeverityLevelParameters>());
                fSeverityLevelChecks.put(lResponseType, new Vector<SeverityLevel>());
            }

            final List<SeverityLevelParameters> lResponseTypeParameters = fSeverityLevelParameters.get(lResponseType);
            lResponseTypeParameters.add(iSeverityLevelsParameters[i]);

            final List<SeverityLevel> lResponseTypeChecks = fSeverityLevelChecks.get(lResponseType);
            lResponseTypeChecks.add(iSeverityLevelsChecks[i]);
        }

        // This must run after both maps are filled. The flags are derived once here and are not
        // recomputed when the maps are read later.
        checkObject();

    } // ObjectAnalysis::ObjectAnalysis()

    /**
     * <p>
     * Implements the Comparable interface.
     * </p>
     * 
     * <p>
     * The comparison is made on the basis of the target, then the
     * SeverityLevelsParameters and the SeverityLevels checks of each response type.
     * </p>
     * 
     * @see Comparable
     * @see SeverityLevelParameters
     */
    
    @Override
	public int compareTo(Object iCompareObject)
    {
        int lComparison;

        // An exact class match is required, so subclasses are rejected with ClassCastException. A
        // null argument throws NullPointerException from getClass().
        if (iCompareObject.getClass() != this.getClass())
        {
            throw new ClassCastException();
        }

        final ObjectAnalysis lCompareAnalysis = (ObjectAnalysis)iCompareObject;
        
        // The target decides first. Response types only break ties, and once a step is non-zero
        // the later steps are skipped.
        lComparison = this.getTarget().compareTo(lCompareAnalysis.getTarget());

        // The response types of both analyses are walked, in sorted order. A type missing from
        // either analysis reads as an empty list, so that side compares as shorter.
        final TreeSet<String> lAllResponseTypes = new TreeSet<String>(fSeverityLevelParameters.keySet());
        lAllResponseTypes.addAll(lCompareAnalysis.fSeverityLevelParameters.keySet());
        final String[] lResponseTypes = lAllResponseTypes.toArray(new String[0]);
        for (int i = 0; i < lResponseTypes.length; i++)
        {
            String lResponseType = lResponseTypes[i];

            if (lComparison == 0)
            {
                lComparison = compareSeverityLevelsParameters(lCompareAnalysis.getSeverityLevelsParametersInternal(lResponseType).toArray(new SeverityLevelParameters[0]), this
                        .getSeverityLevelsParametersInternal(lResponseType).toArray(new SeverityLevelParameters[0]));
            }

            if (lComparison == 0)
            {
                lComparison = compareSeverityLevels(lCompareAnalysis.getSeverityLevelsChecksInternal(lResponseType).toArray(new SeverityLevel[0]), this.getSeverityLevelsChecksInternal(lResponseType).toArray(new SeverityLevel[0]));
            }
        }

        return lComparison;
    }

    /**
     * <p>
     * Returns a reference to this object's HstExposureDescription. The contract
     * forbids changes to the returned reference.
     * </p>
     */
    
    public HstExposureDescription getExposureDescription()
    {
        return this.fExposureDescription;
    }

    /**
     * <p>
     * Returns a reference to this object's DetectorCompoundResponse. The
     * contract forbids changes to the returned reference.
     * </p>
     */
    
    public final DetectorCompoundResponse getResponse()
    {
        return this.fResponse;
    }

    // *************************************************************************
    // Class
    // *************************************************************************

    /**
     * Compares two arrays of SeverityLevelParameters element by element using
     * SeverityLevelParameters.compareTo(), then by length.
     */
    private static final int compareSeverityLevelsParameters(SeverityLevelParameters[] iFirstParameters, SeverityLevelParameters[] iSecondParameters)
    {
        int lComparison = 0;
        // The common prefix is compared first, then the shorter array sorts first. For example,
        // [a,b] against [a,b,c] gives -1.
        final int lMinLength = Math.min(iFirstParameters.length, iSecondParameters.length);

        for (int i = 0; i < lMinLength; i++)
        {
            lComparison = iFirstParameters[i].compareTo(iSecondParameters[i]);
            if (lComparison != 0)
            {
                break;
            }
        }

        if (lComparison == 0)
        {
            if (iFirstParameters.length < iSecondParameters.length)
            {
                lComparison = -1;
            }
            else if (iFirstParameters.length > iSecondParameters.length)
            {
                lComparison = 1;
            }
        }

        return lComparison;

    } // ObjectAnalysis::compareSeverityLevelsParameters()

    @Override
    public boolean equals(Object iCompareObject)
    {
        // Equality follows compareTo: the same target, and the same parameters and checks for each
        // response type. The detector response must also match, as hashCode uses it. A null
        // argument throws NullPointerException.
        return (iCompareObject.getClass() == this.getClass()) && (this.compareTo(iCompareObject) == 0)
                && this.fResponse.equals(((ObjectAnalysis)iCompareObject).getResponse());
    }

    /**
     * <p>
     * Returns a reference to this object's BrightObjectTarget. The contract
     * forbids changes to the returned reference.
     * </p>
     */
    
    public BrightObjectTarget getTarget()
    {
        return this.fTarget;
    }

    /**
     * @return true if the any saturation level is exceeded, false otherwise
     */
    
    public boolean hasHealthConcern()
    {
        return this.fHasHealthConcern;
    }

    /**
     * @return true if the any science quality level (non-saturation) is
     *         exceeded, false otherwise
     */
    
    public boolean hasScienceConcern()
    {
        return this.fHasScienceConcern;
    }

    /**
     * @return false if no failure modes were reported, true otherwise
     */

    public boolean hasUnknownConcern()
    {
        return this.fHasUnknownConcern;
    }

    /**
     * @return true if no performance criteria are exceeded, false otherwise
     */
    
    public boolean isSafe()
    {
        return this.fIsSafe;
    }

    /**
     * Returns a copy of this object's SeverityLevelChecks.
     */
    
    public final SeverityLevel[] getSeverityLevelsChecks(String iResponseType)
    {
        // A new array is built on every call, so edits to it never reach this analysis. An unknown
        // response type gives an empty array.
        return getSeverityLevelsChecksInternal(iResponseType).toArray(new SeverityLevel[0]);
    }

    private final List<SeverityLevel> getSeverityLevelsChecksInternal(String iResponseType)
    {
        List<SeverityLevel> lChecks = null;
        
        // For an unknown type a fresh empty list is returned and not stored, so the maps never
        // gain keys after construction.
        if (this.fSeverityLevelChecks.containsKey(iResponseType))
        {
            lChecks = this.fSeverityLevelChecks.get(iResponseType);
        }
        else
        {
            lChecks = new Vector<SeverityLevel>();
        }
        
        return lChecks;
    }
        
    /**
     * Returns a copy of this object's SeverityLevelParameters.
     */
    
    public final SeverityLevelParameters[] getSeverityLevelsParameters(String iResponseType)
    {
        return getSeverityLevelsParametersInternal(iResponseType).toArray(new SeverityLevelParameters[0]);
    }

    private final List<SeverityLevelParameters> getSeverityLevelsParametersInternal(String iResponseType)
    {
        List<SeverityLevelParameters> lParameters = null;
        
        if (this.fSeverityLevelParameters.containsKey(iResponseType))
        {
            lParameters = this.fSeverityLevelParameters.get(iResponseType);
        }
        else
        {
            lParameters = new Vector<SeverityLevelParameters>();
        }
        
        return lParameters;
    }
        
    /**
     * <p>
     * Given the appropriate object instance variables, and for every one of the
     * severity levels, checks the current state of the object against each
     * parameters performance criteria
     * </p>
     * 
     * <p>
     * The rules constraining what severity levels checks are valid for severity
     * levels parameters are not checked here.
     * </p>
     */
    
    private void checkObject()
    {
        // An analysis with no parameters at all is reported as not safe, with an unknown concern,
        // rather than as safe.
        if (this.fSeverityLevelParameters.size() > 0)
        {
            final String[] lResponseTypes = fSeverityLevelParameters.keySet().toArray(new String[0]);

            // fIsSafe starts true and is ANDed with each result. The compound assignment always
            // evaluates checkSeverityLevel, so every pair still sets its concern flags after an
            // earlier failure.
            fIsSafe = true;
            for (int i = 0; i < lResponseTypes.length; i++)
            {
                String lResponseType = lResponseTypes[i];

                final List<SeverityLevelParameters> lCurrentSeverityLevelsParameters = getSeverityLevelsParametersInternal(lResponseType);
                final List<SeverityLevel>           lCurrentSeverityLevelsChecks = getSeverityLevelsChecksInternal(lResponseType);

                for (int j = 0; j < lCurrentSeverityLevelsParameters.size(); j++)
                {
                    final SeverityLevelParameters lCurrentParameters = lCurrentSeverityLevelsParameters.get(j);
                    // This assumes the checks list for this type is at least as long as the
                    // parameters list.
                    final SeverityLevel lCurrentCheck = lCurrentSeverityLevelsChecks.get(j);
                    
                    this.fIsSafe &= checkSeverityLevel(lCurrentCheck, lCurrentParameters);
                }
            }
        }
        else
        {
            this.fIsSafe = false;
            this.fHasUnknownConcern = true;
        }

    } // ObjectAnalysis::checkObject()

    /**
     * Checks a single severity level check against a parameters test and sets this
     * object's concerns flags.
     */
    
    public boolean checkSeverityLevel(SeverityLevel iSeverityLevelCheck, SeverityLevelParameters iSeverityLevel)
    {
        // This only ever sets concern flags, never clears them. Calling it after construction can
        // add concerns but leaves fIsSafe unchanged.
        boolean lItsSafe = true;
        
        if (iSeverityLevelCheck == SeverityLevel.SEVERITY_LEVEL_EXCEEDED)
        {
            lItsSafe = false;

            final String lWarning = iSeverityLevel.getParameter(SeverityLevel.WARN_ATTRIBUTE_NAME);
            
            // An exceeded level whose warn attribute equals NO_WARNING counts as a science
            // concern. Any other value, including a missing one, counts as a health concern.
            if ((lWarning != null) && lWarning.equals(SeverityLevel.NO_WARNING))
            {
                this.fHasScienceConcern = true;
            }
            else
            {
                this.fHasHealthConcern = true;
            }
        }
        else if (iSeverityLevelCheck == SeverityLevel.SEVERITY_LEVEL_UNKNOWN)
        {
            lItsSafe = false;
            this.fHasUnknownConcern = true;
        }
        else if (iSeverityLevelCheck != SeverityLevel.SEVERITY_LEVEL_OKAY)
        {
            lItsSafe = false;
            this.fHasUnknownConcern = true;
        }
        
        return lItsSafe;
        
    } // ObjectAnalysis::checkSeverityLevel()

    /**
     * Object hashCode: Target, plus all Limits, plus DetectorResponse.
     */
    
    @Override
	public int hashCode()
    {
        // Both fTarget and fResponse must be non-null here. Summing makes the result independent
        // of the order in which the pairs are added.
        int lHashCodeSoFar = fTarget.hashCode();
        
        final String[] lResponseTypes = fSeverityLevelChecks.keySet().toArray(new String[0]);
        for (int i = 0; i < lResponseTypes.length; i++)
        {
            final List lCurrentChecks     = fSeverityLevelChecks.get(lResponseTypes[i]);
            final List lCurrentParameters = fSeverityLevelParameters.get(lResponseTypes[i]);
            
            for (int j = 0; j < lCurrentChecks.size(); j++)
            {
                lHashCodeSoFar += lCurrentChecks.get(j).hashCode() + lCurrentParameters.get(j).hashCode();
            }
        }
        
        lHashCodeSoFar += fResponse.hashCode();
        
        return lHashCodeSoFar;
        
    } // ObjectAnalysis::hashCode()

    /**
     * <p>
     * Compares the state of two arrays of ordered SeverityLevel objects with one
     * another. each object is compared using SeverityLevel::compareTo(). The
     * result is then the first non-zero result, or, if all ara equal, the result
     * of comparing the two lengths of the arrays.
     * </p>
     * 
     * @see SeverityLevel
     */
    
    private static final int compareSeverityLevels(SeverityLevel[] iFirstChecks, SeverityLevel[] iSecondChecks)
    {
        int lComparison = 0;

        // A null array sorts before a non-null one, and two nulls compare equal. Only two non-null
        // arrays reach the element and length comparison.
        if ((iFirstChecks == null) && (iSecondChecks != null))
        {
            lComparison = -1;
        }
        else if ((iFirstChecks != null) && (iSecondChecks == null))
        {
            lComparison = 1;
        }
        else if ((iFirstChecks != null) || (iSecondChecks != null))
        {
            final int lMinLength = Math.min(iFirstChecks.length, iSecondChecks.length);
            for (int i = 0; i < lMinLength; i++)
            {
                lComparison = iFirstChecks[i].compareTo(iSecondChecks[i]);
                if (lComparison != 0)
                {
                    break;
                }
            }

            if (lComparison == 0)
            {
                if (iFirstChecks.length != iSecondChecks.length)
                {
                    if (iFirstChecks.length < iSecondChecks.length)
                    {
                        lComparison = -1;
                    }
                    else
                    {
                        lComparison = 1;
                    }
                }
            }
        }

        return lComparison;
        
    } // ObjectAnalysis::compareSeverityLevels()

    /**
     * Method that actually creates the text record header
     */
    private final String getTextRecordHeaderInternal(boolean iIncludeBackgroundData)
    {
        StringBuffer lResult = new StringBuffer();

        lResult.append(BrightObjectTarget.getTextRecordHeader());
        lResult.append(", ");
        // The width of 20 matches the exposure name padding in the text record, so the columns
        // line up.
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces("Exposure Name", 20));
        lResult.append(", ");
        lResult.append(this.fResponse.getTextRecordHeader(iIncludeBackgroundData));
        lResult.append(", ");
        lResult.append("Is Safe");
        lResult.append(", ");
        lResult.append("Science Concern");
        lResult.append(", ");
        lResult.append("Health Concern");
        lResult.append(", ");
        lResult.append("Unknown Concern");

        // Columns follow sorted response type, then list order. This is the same walk the text
        // record uses, so each header lines up with its value.
        String[] lSeverityLevelsResponseTypes = this.fSeverityLevelParameters.keySet().toArray(new String[0]);
        for (int i = 0; i < lSeverityLevelsResponseTypes.length; i++)
        {
            String lResponseType = lSeverityLevelsResponseTypes[i];
            final List lCurrentResponseTypeParameters = getSeverityLevelsParametersInternal(lResponseType);

            for (int j = 0; j < lCurrentResponseTypeParameters.size(); j++)
            {
                lResult.append(", ");

                String lCurrentParametersHeader = ((SeverityLevelParameters)lCurrentResponseTypeParameters.get(j)).getName();
                // Names shorter than 8 characters are padded to 8, and longer names are used as
                // they are. This is the same width rule as max(name length, 8) in the record.
                if (lCurrentParametersHeader.length() >= 8)
                {
                    lResult.append(lCurrentParametersHeader);
                }
                else
                {
                    lResult.append(BrightObjectUtilities.padWithTrailingSpaces(lCurrentParametersHeader, 8));
                }
            }
        }

        return lResult.toString();
    }
    
    /**
     * Returns a header for text records created by this instance. Background
     * data will only be included in the header when the caller asks. Also note
     * that because no parameters values are included in the header, it is
     * possible that these will not be in step with other objects on the same
     * exposure.
     */
    
    public final String getTextRecordHeader(boolean iIncludeBackgroundData)
    {
        return getTextRecordHeaderInternal(iIncludeBackgroundData);
    }

    public final String getTextRecordHeader()
    {
        return getTextRecordHeaderInternal(true);
    }

    private final String toTextRecordInternal(boolean iIncludeBackgroundData)
    {
        // This map is handy when have to turn out nicely formatted boolean values
        // for the text record.
        final Map<Boolean, String> TRUTH_STRING_MAP = new HashMap<>();
        
        // Not a lot of though to given these Strings because they're just replaced
        // because they simply are directly replaces with the Strings given in the
        // header.
        final String TRUE_STRING  = "true ".intern(); 
        final String FALSE_STRING = "false".intern();
        
        // "true " carries a trailing space so both strings are 5 characters long.
        TRUTH_STRING_MAP.put(true,  TRUE_STRING);
        TRUTH_STRING_MAP.put(false, FALSE_STRING);
        
        StringBuffer lResult = new StringBuffer();

        lResult.append(getTarget().getTextRecord());
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces(this.fExposureDescription.getName(), 20));
        lResult.append(", ");
        lResult.append(this.fResponse.getTextRecord(iIncludeBackgroundData));
        lResult.append(", ");
        // Each flag is padded to the length of its header label. For example, "true " is padded to
        // 7 characters for "Is Safe".
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces(TRUTH_STRING_MAP.get(this.fIsSafe), "Is Safe".length()));
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces(TRUTH_STRING_MAP.get(this.fHasScienceConcern), "Science Concern".length()));
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces(TRUTH_STRING_MAP.get(this.fHasHealthConcern), "Health Concern".length()));
        lResult.append(", ");
        lResult.append(BrightObjectUtilities.padWithTrailingSpaces(TRUTH_STRING_MAP.get(this.fHasUnknownConcern), "Unknown Concern".length()));
        
        // At the end we also add the results of any of the checks.  BIG NOTE:  this
        // is an issue to the degree that the limit names are not likely the ones 
        // that will preferred for presentation.  Okay for now, but should probably
        // be addressed.
        final String[] lResponseTypes = this.fSeverityLevelParameters.keySet().toArray(new String[0]);
        for (int i = 0; i < lResponseTypes.length; i++)
        {
            String lResponseType = lResponseTypes[i];

            final List<SeverityLevelParameters> lCurrentResponseTypeParameters = getSeverityLevelsParametersInternal(lResponseType);
            final List<SeverityLevel>           lCurrentResponseTypeChecks     = getSeverityLevelsChecksInternal(lResponseType);

            for (int j = 0; j < lCurrentResponseTypeParameters.size(); j++)
            {
                lResult.append(", ");

                final String         lCurrentParametersHeader = lCurrentResponseTypeParameters.get(j).getName();
                final SeverityLevel  lCurrentCheck            = lCurrentResponseTypeChecks.get(j);

                // Figure out the field width, and make it at least big enough for
                // the standard 8-character little header we used before.

                int lFieldWidth = Math.max(lCurrentParametersHeader.length(), 8);

                // The width is max(name length, 8), the same as the header. A 3-character name
                // gets 8 characters, and a 15-character name gets 15.
                String lCheckString = BrightObjectUtilities.padWithTrailingSpaces(lCurrentCheck.toString(), lFieldWidth);

                lResult.append(lCheckString);
            }
        }

        return lResult.toString();
        
    } // ObjectAnalysis::toTextRecord()

    /**
     * Returns a text record for this instance in comma separated value format.
     * 
     * Note that background data will be included in the text only if the
     * caller asks for it.
     */
    
    public final String toTextRecord(boolean iIncludeBackgroundData)
    {
        return toTextRecordInternal(iIncludeBackgroundData);
    }

    public final String toTextRecord()
    {
        return toTextRecordInternal(true);
    }

    @Override
	public String toString()
    {
        // Both fTarget and the exposure description must be non-null here.
        return fTarget.getName() + ":" + getExposureDescription().toString();
    }


} // Class ObjectAnalysis
