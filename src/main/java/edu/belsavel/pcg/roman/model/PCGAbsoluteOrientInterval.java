package edu.belsavel.pcg.roman.model;

/**
 * A V3PA interval a survey step must be observed at.
 */
public class PCGAbsoluteOrientInterval {

    private PCGAngle fLow;
    private PCGAngle fHigh;
    private Integer fStepNumber;

    public void setLow(PCGAngle iLow) {
        fLow = iLow;
    }

    public void setHigh(PCGAngle iHigh) {
        fHigh = iHigh;
    }

    public void setStepNumber(Integer iStepNumber) {
        fStepNumber = iStepNumber;
    }
}
