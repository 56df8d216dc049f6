/*
 * Describes one link between visits for the Roman request: its type, the IDs of the linked visits,
 * separation limits, an angle range, and sequence spacing and tolerance. computeSchedulability
 * sends a PCGLinkList of these under Links.
 */
package edu.belsavel.pcg.roman.model;

/**
 * A link of a type such as ":after-by" or ":time-series" between the visits named by IDs.
 */
public class PCGLink {

    private String fLinkType;
    private PCGIDList fIDs;
    private PCGDuration fMinSeparation;
    private PCGDuration fMaxSeparation;
    private PCGAngleRange fAngleRange;
    private PCGDuration fSequenceSpacing;
    private PCGDuration fSequenceTolerance;

    public void setLinkType(String iLinkType) {
        fLinkType = iLinkType;
    }

    /**
     * Returns the stored PCGIDList itself, so IDs added to it later become part of this link; the
     * value is null until setIDs is called.
     */
    public PCGIDList getIDs() {
        return fIDs;
    }

    public void setIDs(PCGIDList iIDs) {
        fIDs = iIDs;
    }

    public void setMinSeparation(PCGDuration iMinSeparation) {
        fMinSeparation = iMinSeparation;
    }

    public void setMaxSeparation(PCGDuration iMaxSeparation) {
        fMaxSeparation = iMaxSeparation;
    }

    public void setAngleRange(PCGAngleRange iAngleRange) {
        fAngleRange = iAngleRange;
    }

    public void setSequenceSpacing(PCGDuration iSequenceSpacing) {
        fSequenceSpacing = iSequenceSpacing;
    }

    public void setSequenceTolerance(PCGDuration iSequenceTolerance) {
        fSequenceTolerance = iSequenceTolerance;
    }
}
