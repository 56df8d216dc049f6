package edu.belsavel.pcg.model;

/**
 * A time in milliseconds since 1970.
 */
public class PCGTime {

    private long fValue;

    public long getValue() {
        return fValue;
    }

    public void setValue(long iValue) {
        fValue = iValue;
    }
}
