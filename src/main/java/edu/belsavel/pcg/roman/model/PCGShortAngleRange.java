package edu.belsavel.pcg.roman.model;

/**
 * An angle range in degrees, low to high.
 */
public class PCGShortAngleRange {

    private double fL;
    private double fH;

    public double getL() {
        return fL;
    }

    public double getH() {
        return fH;
    }
}
