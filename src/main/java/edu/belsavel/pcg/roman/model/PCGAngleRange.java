/*
 * Holds a low and a high PCGAngle for a link's angle range; both can be set but not read.
 */
package edu.belsavel.pcg.roman.model;

/**
 * An angle range.
 */
public class PCGAngleRange {

    private PCGAngle fLow;
    private PCGAngle fHigh;

    public void setLow(PCGAngle iLow) {
        fLow = iLow;
    }

    public void setHigh(PCGAngle iHigh) {
        fHigh = iHigh;
    }
}
