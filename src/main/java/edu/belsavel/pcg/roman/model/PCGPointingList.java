/*
 * Wraps an ordered, mutable list of pointings; each PCGSegmentPointing keeps one for its segment.
 */
package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pointings.
 */
public class PCGPointingList {

    private final List<PCGPointing> fPointing = new ArrayList<>();

    /** The live list. */
    public List<PCGPointing> getPointing() {
        return fPointing;
    }
}
