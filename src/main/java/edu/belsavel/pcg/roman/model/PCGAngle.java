package edu.belsavel.pcg.roman.model;

/**
 * An angle in degrees.
 */
public class PCGAngle {

    private double fValue;

    public void setValue(double iValue) {
        fValue = iValue;
    }
}
