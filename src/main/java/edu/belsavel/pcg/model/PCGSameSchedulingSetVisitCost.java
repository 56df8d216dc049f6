/*
 * Carries one visit's entry in a same-scheduling set, as listed by PCGSameSchedulingSet: its visit
 * ID, sequence number and slew in seconds.
 */
package edu.belsavel.pcg.model;

/**
 * The estimated slew of one visit in a same-scheduling set.
 */
public class PCGSameSchedulingSetVisitCost {

    private String fVisitId;
    private Integer fSequenceNumber;
    private Integer fVisitSlewSeconds;

    public String getVisitId() {
        return fVisitId;
    }

    public Integer getSequenceNumber() {
        return fSequenceNumber;
    }

    public Integer getVisitSlewSeconds() {
        return fVisitSlewSeconds;
    }

    /**
     * This is the only setter, so the slew is the one value callers can replace; passing null
     * leaves getVisitSlewSeconds returning null.
     */
    public void setVisitSlewSeconds(Integer iVisitSlewSeconds) {
        fVisitSlewSeconds = iVisitSlewSeconds;
    }
}
