/*
 * Pairs a segment number with that segment's pointings, and a PCGPassPlan lists these. The number
 * is a primitive int, so an unset number reads 0.
 */
package edu.belsavel.pcg.roman.model;

/**
 * The pointings of one segment.
 */
public class PCGSegmentPointing {

    private int fSegmentNumber;
    private PCGPointingList fPointings;

    public void setSegmentNumber(int iSegmentNumber) {
        fSegmentNumber = iSegmentNumber;
    }

    public void setPointings(PCGPointingList iPointings) {
        fPointings = iPointings;
    }
}
