/*
 * Describes one visit for the PCG server as fields that can only be set: identity and instrument,
 * filter and template lists, timing limits, pointings, moving target and phase, orient ranges,
 * guide star choices, and planning and execution values. Object and wrapper fields start as null
 * and stay null until their setter is called, so an unset field and an explicit null look the
 * same. Each setter stores the given reference as it is, so a caller that later changes a list,
 * time or window it passed in also changes this visit.
 */
package edu.belsavel.pcg.model;

import java.util.List;

/**
 * A visit as sent to the PCG server.
 */
public class PCGVisit {

    private String fID;
    private String fPhase1PcgId;
    private String fObsId;
    private String fInstrument;
    /**
     * The three string lists may be empty or null, and each is held as the caller's own List
     * object.
     */
    private List<String> fFilterNames;
    private List<String> fBncFilters;
    private List<String> fTemplates;
    private Boolean fCrowdedField;
    /**
     * The two precomputed suitability windows, total and angle, are separate PCGAbsoluteWindow
     * values that are set independently.
     */
    private PCGAbsoluteWindow fPrecomputedTotalSuitability;
    private PCGAbsoluteWindow fPrecomputedAngleSuitability;
    private PCGDuration fDuration;
    /**
     * The pointings come in three parts: a single initial pointing, a PCGPointingList for the
     * body, and a single final pointing.
     */
    private PCGPointing fInitialPointing;
    private PCGPointingList fPointings;
    private PCGPointing fFinalPointing;
    private PCGMovingTarget fMovingTarget;
    private PCGPhase fPhase;
    /**
     * After and before are single PCGTime bounds, while between is a whole PCGAbsoluteWindow; all
     * three can be set together, and nothing here checks them against each other.
     */
    private PCGTime fAfter;
    private PCGTime fBefore;
    private PCGAbsoluteWindow fBetween;
    private PCGAngleRangeList fAbsOrients;
    /**
     * The user-specified guide star and the guide star limits are separate objects, and
     * fSegmentGuideStar is a Boolean flag beside them.
     */
    private PCGUserSpecifiedGuideStar fUserSpecifiedGuideStar;
    private PCGGuideStarLimits fGuideStarLimits;
    private Boolean fSegmentGuideStar;
    private String fPcsMode;
    /**
     * This is a Double, so an unset tolerance is null rather than 0.0.
     */
    private Double fBackgroundNoiseTolerance;
    private Boolean fGenericTarget;
    private Boolean fExternalTarget;
    private String fVisitType;
    private Boolean fPlanningVisit;
    /**
     * fMossPlanningStart and fMossPlanningEnd form a pair of PCGTime values, in the same way that
     * fExecutionTime and fExecutionAngle pair a time with an angle.
     */
    private PCGTime fMossPlanningStart;
    private PCGTime fMossPlanningEnd;
    private PCGDuration fInitialOverheadDuration;
    private PCGTime fExecutionTime;
    private PCGAngle fExecutionAngle;
    private String fFgsDetector;

    public void setID(String iID) {
        fID = iID;
    }

    public void setPhase1PcgId(String iPhase1PcgId) {
        fPhase1PcgId = iPhase1PcgId;
    }

    public void setObsId(String iObsId) {
        fObsId = iObsId;
    }

    public void setInstrument(String iInstrument) {
        fInstrument = iInstrument;
    }

    /**
     * Keeps the caller's list, so filter names added to that list afterward also appear here.
     */
    public void setFilterNames(List<String> iFilterNames) {
        fFilterNames = iFilterNames;
    }

    public void setBncFilters(List<String> iBncFilters) {
        fBncFilters = iBncFilters;
    }

    public void setTemplates(List<String> iTemplates) {
        fTemplates = iTemplates;
    }

    public void setCrowdedField(Boolean iCrowdedField) {
        fCrowdedField = iCrowdedField;
    }

    public void setPrecomputedTotalSuitability(PCGAbsoluteWindow iPrecomputedTotalSuitability) {
        fPrecomputedTotalSuitability = iPrecomputedTotalSuitability;
    }

    public void setPrecomputedAngleSuitability(PCGAbsoluteWindow iPrecomputedAngleSuitability) {
        fPrecomputedAngleSuitability = iPrecomputedAngleSuitability;
    }

    public void setDuration(PCGDuration iDuration) {
        fDuration = iDuration;
    }

    public void setInitialPointing(PCGPointing iInitialPointing) {
        fInitialPointing = iInitialPointing;
    }

    public void setPointings(PCGPointingList iPointings) {
        fPointings = iPointings;
    }

    public void setFinalPointing(PCGPointing iFinalPointing) {
        fFinalPointing = iFinalPointing;
    }

    public void setMovingTarget(PCGMovingTarget iMovingTarget) {
        fMovingTarget = iMovingTarget;
    }

    public void setPhase(PCGPhase iPhase) {
        fPhase = iPhase;
    }

    public void setAfter(PCGTime iAfter) {
        fAfter = iAfter;
    }

    public void setBefore(PCGTime iBefore) {
        fBefore = iBefore;
    }

    public void setBetween(PCGAbsoluteWindow iBetween) {
        fBetween = iBetween;
    }

    public void setAbsOrients(PCGAngleRangeList iAbsOrients) {
        fAbsOrients = iAbsOrients;
    }

    public void setUserSpecifiedGuideStar(PCGUserSpecifiedGuideStar iUserSpecifiedGuideStar) {
        fUserSpecifiedGuideStar = iUserSpecifiedGuideStar;
    }

    public void setGuideStarLimits(PCGGuideStarLimits iGuideStarLimits) {
        fGuideStarLimits = iGuideStarLimits;
    }

    public void setSegmentGuideStar(Boolean iSegmentGuideStar) {
        fSegmentGuideStar = iSegmentGuideStar;
    }

    public void setPcsMode(String iPcsMode) {
        fPcsMode = iPcsMode;
    }

    public void setBackgroundNoiseTolerance(Double iBackgroundNoiseTolerance) {
        fBackgroundNoiseTolerance = iBackgroundNoiseTolerance;
    }

    public void setGenericTarget(Boolean iGenericTarget) {
        fGenericTarget = iGenericTarget;
    }

    public void setExternalTarget(Boolean iExternalTarget) {
        fExternalTarget = iExternalTarget;
    }

    public void setVisitType(String iVisitType) {
        fVisitType = iVisitType;
    }

    public void setPlanningVisit(Boolean iPlanningVisit) {
        fPlanningVisit = iPlanningVisit;
    }

    public void setMossPlanningStart(PCGTime iMossPlanningStart) {
        fMossPlanningStart = iMossPlanningStart;
    }

    public void setMossPlanningEnd(PCGTime iMossPlanningEnd) {
        fMossPlanningEnd = iMossPlanningEnd;
    }

    public void setInitialOverheadDuration(PCGDuration iInitialOverheadDuration) {
        fInitialOverheadDuration = iInitialOverheadDuration;
    }

    public void setExecutionTime(PCGTime iExecutionTime) {
        fExecutionTime = iExecutionTime;
    }

    public void setExecutionAngle(PCGAngle iExecutionAngle) {
        fExecutionAngle = iExecutionAngle;
    }

    public void setFgsDetector(String iFgsDetector) {
        fFgsDetector = iFgsDetector;
    }
}
