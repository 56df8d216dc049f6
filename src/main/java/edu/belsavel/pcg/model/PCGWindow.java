package edu.belsavel.pcg.model;

/**
 * A time window with its suitability value and, for roll constraints, the allowed angles.
 */
public class PCGWindow {

    private PCGTime fStart;
    private PCGTime fEnd;
    private Double fValue;
    private PCGAngleRangeList fAngleRanges;

    public PCGTime getStart() {
        return fStart;
    }

    public void setStart(PCGTime iStart) {
        fStart = iStart;
    }

    public PCGTime getEnd() {
        return fEnd;
    }

    public void setEnd(PCGTime iEnd) {
        fEnd = iEnd;
    }

    public Double getValue() {
        return fValue;
    }

    public PCGAngleRangeList getAngleRanges() {
        return fAngleRanges;
    }
}
