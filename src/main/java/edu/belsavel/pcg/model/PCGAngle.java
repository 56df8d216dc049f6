package edu.belsavel.pcg.model;

/**
 * An angle in decimal degrees.
 */
public class PCGAngle {

    private Double fValue;

    public Double getValue() {
        return fValue;
    }

    public void setValue(Double iValue) {
        fValue = iValue;
    }
}
