package edu.belsavel.pcg.roman.model;

/**
 * A position (degrees) checked for bright objects in a segment.
 */
public class PCGBncTarget {

    private Integer fSegmentNumber;
    private double fRa;
    private double fDec;

    public void setSegmentNumber(Integer iSegmentNumber) {
        fSegmentNumber = iSegmentNumber;
    }

    public void setRa(double iRa) {
        fRa = iRa;
    }

    public void setDec(double iDec) {
        fDec = iDec;
    }
}
