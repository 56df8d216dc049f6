package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The segments of a pass plan.
 */
public class PCGSegmentPointingList {

    private final List<PCGSegmentPointing> fSegmentPointing = new ArrayList<>();

    /** The live list. */
    public List<PCGSegmentPointing> getSegmentPointing() {
        return fSegmentPointing;
    }
}
