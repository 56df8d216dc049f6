package edu.belsavel.pcg.roman.model;

/**
 * A duration in milliseconds.
 */
public class PCGDuration {

    private long fValue;

    public void setValue(long iValue) {
        fValue = iValue;
    }
}
