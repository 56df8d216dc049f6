/*
 * Holds a low and a high angle, which PcgXml writes as Low and High children, skipping whichever
 * is null.
 */
package edu.belsavel.pcg.model;

/**
 * An angle range.
 */
public class PCGAngleRange {

    private PCGAngle fLow;
    private PCGAngle fHigh;

    public PCGAngle getLow() {
        return fLow;
    }

    public void setLow(PCGAngle iLow) {
        fLow = iLow;
    }

    public PCGAngle getHigh() {
        return fHigh;
    }

    public void setHigh(PCGAngle iHigh) {
        fHigh = iHigh;
    }
}
