/*
 * Describes one Roman pass plan: its ID, segment pointings, reference point, BNC element and
 * target lists, target fields and instrument. A Roman PCGVisit names a pass plan through its pass
 * plan ID, and computeSchedulability sends a PCGPassPlanList of these under PassPlans.
 */
package edu.belsavel.pcg.roman.model;

/**
 * The pointings of a pass plan, segment by segment, with its targets and instrument.
 */
public class PCGPassPlan {

    private String fID;
    private PCGSegmentPointingList fSegmentPointings;
    /**
     * Integer fields such as this one and fRegionTargetId stay null when they are never set.
     */
    private Integer fSegmentsPerFixedTargetPass;
    private PCGPointing fPaReferencePoint;
    private PCGBncOpticalElementList fBncOpticalElements;
    private PCGBncTargetList fBncTargets;
    private Integer fRegionTargetId;
    private String fTargetType;
    private PCGInstrument fInstrument;
    /**
     * This is a primitive boolean, so it always has a value and reads false until set; an absent
     * value and false cannot be told apart.
     */
    private boolean fExternalTarget;

    /**
     * The ID and the segment pointings are the only fields that can be read through methods; the
     * rest can only be set.
     */
    public String getID() {
        return fID;
    }

    public void setID(String iID) {
        fID = iID;
    }

    public PCGSegmentPointingList getSegmentPointings() {
        return fSegmentPointings;
    }

    public void setSegmentPointings(PCGSegmentPointingList iSegmentPointings) {
        fSegmentPointings = iSegmentPointings;
    }

    public void setSegmentsPerFixedTargetPass(Integer iSegmentsPerFixedTargetPass) {
        fSegmentsPerFixedTargetPass = iSegmentsPerFixedTargetPass;
    }

    public void setPaReferencePoint(PCGPointing iPaReferencePoint) {
        fPaReferencePoint = iPaReferencePoint;
    }

    public void setBncOpticalElements(PCGBncOpticalElementList iBncOpticalElements) {
        fBncOpticalElements = iBncOpticalElements;
    }

    public void setBncTargets(PCGBncTargetList iBncTargets) {
        fBncTargets = iBncTargets;
    }

    public void setRegionTargetId(Integer iRegionTargetId) {
        fRegionTargetId = iRegionTargetId;
    }

    public void setTargetType(String iTargetType) {
        fTargetType = iTargetType;
    }

    public void setInstrument(PCGInstrument iInstrument) {
        fInstrument = iInstrument;
    }

    public void setExternalTarget(boolean iExternalTarget) {
        fExternalTarget = iExternalTarget;
    }
}
