/*
 * Describes one Roman survey step to schedule: its ID, the ID of the pass plan it runs, step and
 * pass numbering, repeats, flags, planned orient, duration, required timing intervals and orient
 * intervals. computeSchedulability sends a PCGVisitList of these under Visits.
 */
package edu.belsavel.pcg.roman.model;

/**
 * A survey step (or pass plan) to schedule; it runs the pass plan with the same ID.
 */
public class PCGVisit {

    private String fID;
    private String fPassPlanId;
    /**
     * The three int fields read 0 when never set, while the Boolean fields stay null, so only the
     * Boolean fields can be absent.
     */
    private int fSurveyStepNumber;
    private int fFirstPassNumber;
    private int fRepeats;
    private Boolean fNonInterruptiblePasses;
    private Boolean fBackgroundLimited;
    private PCGAngle fRegionTargetPlannedOrient;
    private PCGDuration fDuration;
    /**
     * Both interval lists tag each entry with a step number, and both are stored by reference
     * rather than copied.
     */
    private PCGRequiredTimingIntervalList fBetween;
    private PCGAbsoluteOrientIntervalList fAbsOrients;

    /**
     * The ID is the only field that can be read through a method.
     */
    public String getID() {
        return fID;
    }

    public void setID(String iID) {
        fID = iID;
    }

    public void setPassPlanId(String iPassPlanId) {
        fPassPlanId = iPassPlanId;
    }

    public void setSurveyStepNumber(int iSurveyStepNumber) {
        fSurveyStepNumber = iSurveyStepNumber;
    }

    public void setFirstPassNumber(int iFirstPassNumber) {
        fFirstPassNumber = iFirstPassNumber;
    }

    public void setRepeats(int iRepeats) {
        fRepeats = iRepeats;
    }

    public void setNonInterruptiblePasses(Boolean iNonInterruptiblePasses) {
        fNonInterruptiblePasses = iNonInterruptiblePasses;
    }

    public void setBackgroundLimited(Boolean iBackgroundLimited) {
        fBackgroundLimited = iBackgroundLimited;
    }

    public void setRegionTargetPlannedOrient(PCGAngle iRegionTargetPlannedOrient) {
        fRegionTargetPlannedOrient = iRegionTargetPlannedOrient;
    }

    public void setDuration(PCGDuration iDuration) {
        fDuration = iDuration;
    }

    public void setBetween(PCGRequiredTimingIntervalList iBetween) {
        fBetween = iBetween;
    }

    public void setAbsOrients(PCGAbsoluteOrientIntervalList iAbsOrients) {
        fAbsOrients = iAbsOrients;
    }
}
