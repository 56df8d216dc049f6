/*
 * Holds a start and an end PCGTime together with the step number they apply to; a Roman PCGVisit
 * carries a list of these as fBetween.
 */
package edu.belsavel.pcg.roman.model;

/**
 * An interval a survey step must run in.
 */
public class PCGRequiredTimingInterval {

    private PCGTime fStart;
    private PCGTime fEnd;
    private Integer fStepNumber;

    public void setStart(PCGTime iStart) {
        fStart = iStart;
    }

    public void setEnd(PCGTime iEnd) {
        fEnd = iEnd;
    }

    public void setStepNumber(Integer iStepNumber) {
        fStepNumber = iStepNumber;
    }
}
