/*
 * Collects the outcome of a bright-object analysis for one field: the exposure description, the
 * per-object analyses keyed by their string form, and the severity parameters and checks grouped
 * by response type. The four-argument constructor fills the two severity maps in step with each
 * other, addObjectAnalysis keeps the safe and concern counters current as objects arrive, and the
 * has...Concerns and isSafe queries only read those counters. The reason-only constructor leaves
 * the exposure, the severity maps and the field response unset, so getFieldResponse and
 * setSeverityLevel need an instance built with the four-argument constructor.
 */
package edu.belsavel.bot.brightobjects;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the results of a bright object analysis of a field.
 * Has a reference to the original exposureDescription, a map of ObjectAnalysis objects, the
 * severity levels grouped by response type, and counts of stars with science, health and
 * unknown concerns.
 *
 **/

public class FieldAnalysis {

    // the original exposureDescription
    private ExposureDescription fExposureDescription = null;
    // map of ObjectAnalysis
    private Map fObjectAnalysisMap = new LinkedHashMap();

    // the severity levels map
    final Map fSeverityLevelsCheckMap = new LinkedHashMap();
    // the severity level parameters map
    final Map fSeverityLevelsParameterMap = new LinkedHashMap();

    // some statistics
    private int fNumberOfScienceConcernStars = 0;
    /**
     * Counters are bumped once per addObjectAnalysis call; the three concern counters are
     * independent, so one object can raise several of them.
     */
    private int fNumberOfHealthConcernStars = 0;
    private int fNumberOfUnknownStatusStars = 0;
    private int fNumberOfSafeStars = 0;

    // properties associated with target
    private HashMap fProperties = new HashMap();
    /**
     * Set only by the four-argument constructor; getFieldResponse dereferences it.
     */
    private FieldResponse fFieldResponse = null;

    /**
     * Stays empty unless the reason-only constructor is used.
     */
    private String fReason = "";

    /**
     * The constructor; groups the severity level parameters and checks by response type.
     * @param iExposure
     * @param iFieldSeverityLevelsParameters
     * @param iFieldSeverityLevelsChecks
     * @param iFieldResponse
     **/
    public FieldAnalysis(ExposureDescription iExposure,
            List<SeverityLevelParameters> iFieldSeverityLevelsParameters,
            List<SeverityLevel> iFieldSeverityLevelsChecks,
            FieldResponse iFieldResponse) {
        fExposureDescription = iExposure;

        // Pairs the parameter and the check at the same index, filing both under the parameter's
        // response type, so the checks list must be at least as long as the parameters list.
        // Example: parameters [A:p1, B:p2, A:p3] with checks [c1, c2, c3] give A→[p1, p3], B→[p2]
        // and A→[c1, c3], B→[c2].
        for (int i = 0; i < iFieldSeverityLevelsParameters.size(); i++) {
            String lResponseType = iFieldSeverityLevelsParameters.get(i).getResponseType();
            if (!fSeverityLevelsParameterMap.containsKey(lResponseType)) {
                // Only Vectors are stored as values, which is what the Vector casts in the getters
                // depend on.
                fSeverityLevelsParameterMap.put(lResponseType, new Vector());
            }
            List<SeverityLevelParameters> lCurrentResponseTypeParameters =
                    (List<SeverityLevelParameters>) fSeverityLevelsParameterMap.get(lResponseType);

            lCurrentResponseTypeParameters.add(iFieldSeverityLevelsParameters.get(i));

            if (!fSeverityLevelsCheckMap.containsKey(lResponseType)) {
                fSeverityLevelsCheckMap.put(lResponseType, new Vector());
            }
            List<SeverityLevel> lCurrentResponseTypeChecks =
                    (List<SeverityLevel>) fSeverityLevelsCheckMap.get(lResponseType);

            lCurrentResponseTypeChecks.add(iFieldSeverityLevelsChecks.get(i));

        }
        fFieldResponse = iFieldResponse;
    }

    /**
     * Replaces every parameter and check for the response type with the single given pair. The
     * type must already be a key, because a missing key yields null and clear() then throws
     * NullPointerException.
     */
    public void setSeverityLevel(SeverityLevelParameters iParameter,
            SeverityLevel iCheck,
            String lResponseType) {

        List<SeverityLevelParameters> paramList =
                (List<SeverityLevelParameters>) fSeverityLevelsParameterMap.get(lResponseType);

        paramList.clear();
        paramList.add(iParameter);

        List<SeverityLevel> checkList =
                (List<SeverityLevel>) fSeverityLevelsCheckMap.get(lResponseType);

        checkList.clear();
        checkList.add(iCheck);

    }

    public FieldAnalysis(String iReason) {
        fReason = iReason;
    }

    public String getReason() {
        return fReason;
    }

    /**
     * A later analysis with the same toString replaces the earlier map entry, but the counters
     * still count both calls.
     */
    public void addObjectAnalysis(ObjectAnalysis iObjectAnalysis) {
        fObjectAnalysisMap.put(iObjectAnalysis.toString(), iObjectAnalysis);
        if (iObjectAnalysis.isSafe()) {
            fNumberOfSafeStars++;
        } else {
            if (iObjectAnalysis.hasScienceConcern()) {
                fNumberOfScienceConcernStars++;
            }
            if (iObjectAnalysis.hasHealthConcern()) {
                fNumberOfHealthConcernStars++;
            }
            if (iObjectAnalysis.hasUnknownConcern()) {
                fNumberOfUnknownStatusStars++;
            }
        }
    }

    public ExposureDescription getExposureDescription() {
        return fExposureDescription;
    }

    public Object getProperty(String iNameOfProperty) {
        return fProperties.get(iNameOfProperty);
    }

    /**
     * Flattens the per-type lists in the order each response type was first added. In the
     * constructor example, the result is [c1, c3, c2].
     */
    public SeverityLevel[] getSeverityLevelsChecks() {
        List<SeverityLevel> lLevelsChecks = new Vector<SeverityLevel>();
        String lResponseTypes[] = (String[]) fSeverityLevelsCheckMap.keySet().toArray(new String[0]);
        for (int i = 0; i < lResponseTypes.length; i++) {
            List<SeverityLevel> lCurrentResponseTypeChecks =
                    (Vector<SeverityLevel>) fSeverityLevelsCheckMap.get(lResponseTypes[i]);
            lLevelsChecks.addAll(lCurrentResponseTypeChecks);
        }
        return lLevelsChecks.toArray(new SeverityLevel[0]);
    }

    public DetectorCompoundResponse getFieldResponse() {
        return fFieldResponse.getFieldResponse();
    }

    public Map<String, ObjectAnalysis> getObjectAnalyses() {
        return fObjectAnalysisMap;
    }

    public int getNumberOfObjectAnalyses() {
        return fObjectAnalysisMap.size();
    }

    public SeverityLevelParameters[] getSeverityLevelsParameters() {

        List<SeverityLevelParameters> lLevelsParameters = new Vector<SeverityLevelParameters>();
        String lResponseTypes[] = (String[]) fSeverityLevelsParameterMap.keySet().toArray(new String[0]);
        for (int i = 0; i < lResponseTypes.length; i++) {
            List<SeverityLevelParameters> lCurrentResponseTypeParameters =
                    (Vector<SeverityLevelParameters>) fSeverityLevelsParameterMap.get(lResponseTypes[i]);
            lLevelsParameters.addAll(lCurrentResponseTypeParameters);
        }
        return lLevelsParameters.toArray(new SeverityLevelParameters[0]);
    }

    public boolean hasHealthConcerns() {
        return fNumberOfHealthConcernStars > 0;
    }

    /**
     * A key stored with a null value also reports false.
     */
    public boolean hasProperty(String iProperty) {
        if (fProperties.get(iProperty) != null) {
            return true;
        }
        return false;
    }

    public boolean hasScienceConcerns() {
        return fNumberOfScienceConcernStars > 0;
    }

    public boolean hasUnknownConcerns() {
        return fNumberOfUnknownStatusStars > 0;
    }

    /**
     * True when no analyses have been added (0 == 0). With 3 analyses of which 2 are safe, it
     * gives 2 == 3, which is false.
     */
    public boolean isSafe() {
        return fNumberOfSafeStars == fObjectAnalysisMap.size();
    }

    public void setProperty(String iNameOfProperty, Object iProperty) {
        // Echoes the value to stdout only for the name "Detailsmessage", in any letter case; every
        // other name, and a null name or value, is stored without output.
        if ((iNameOfProperty != null) && (iProperty != null) && iNameOfProperty.equalsIgnoreCase("Detailsmessage")) {
            System.out.println("setProperty()" + iNameOfProperty + ":" + iProperty.toString());
        }
        fProperties.put(iNameOfProperty, iProperty);
    }

    /**
     * Returns all the entries of this FieldAnalysis.
     *
     * @return a String -- the human readable format.
     */
    public String toString() {
        // Builds the text from the maps' and exposure's own toString output, so any of them that
        // is null prints as "null".
        return "ExposureDesc.: " + fExposureDescription +
                " ObjectAnalysis: " + fObjectAnalysisMap +
                " SeverityLevelsCheck: " + fSeverityLevelsCheckMap +
                " SeverityLevelsParameters: " + fSeverityLevelsParameterMap +
                " Properties: " + fProperties +
                "Safe: " + fNumberOfSafeStars +
                " Science: " + fNumberOfScienceConcernStars +
                " Health: " + fNumberOfHealthConcernStars +
                " Unknown: " + fNumberOfUnknownStatusStars;
    }
}
