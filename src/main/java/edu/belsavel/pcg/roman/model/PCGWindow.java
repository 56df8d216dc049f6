package edu.belsavel.pcg.roman.model;

/**
 * A window with its suitability value and, for roll constraints, its V3PA ranges.
 */
public class PCGWindow {

    private PCGTime fStart;
    private PCGTime fEnd;
    private Double fValue;
    private PCGShortAngleRangeList fAr;

    public PCGTime getStart() {
        return fStart;
    }

    public PCGTime getEnd() {
        return fEnd;
    }

    public Double getValue() {
        return fValue;
    }

    public PCGShortAngleRangeList getAr() {
        return fAr;
    }
}
