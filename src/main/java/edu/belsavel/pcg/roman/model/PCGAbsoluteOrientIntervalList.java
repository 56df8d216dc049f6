package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The V3PA intervals a step must be observed at.
 */
public class PCGAbsoluteOrientIntervalList {

    private final List<PCGAbsoluteOrientInterval> fInterval = new ArrayList<>();

    /** The live list. */
    public List<PCGAbsoluteOrientInterval> getInterval() {
        return fInterval;
    }
}
