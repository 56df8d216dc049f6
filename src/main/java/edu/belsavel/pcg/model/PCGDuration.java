/*
 * Wraps one Long, written as a Value child holding its decimal text.
 */
package edu.belsavel.pcg.model;

/**
 * A duration in milliseconds.
 */
public class PCGDuration {

    private Long fValue;

    public Long getValue() {
        return fValue;
    }

    public void setValue(Long iValue) {
        fValue = iValue;
    }
}
