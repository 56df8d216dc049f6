/*
 * Wraps a mutable list of angle ranges, each of which is read through getL and getH.
 */
package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Angle ranges.
 */
public class PCGShortAngleRangeList {

    private final List<PCGShortAngleRange> fR = new ArrayList<>();

    /** The live list. */
    public List<PCGShortAngleRange> getR() {
        return fR;
    }
}
