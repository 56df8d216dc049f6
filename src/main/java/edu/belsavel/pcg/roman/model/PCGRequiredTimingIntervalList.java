package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The intervals a step must run in.
 */
public class PCGRequiredTimingIntervalList {

    private final List<PCGRequiredTimingInterval> fWindow = new ArrayList<>();

    /** The live list. */
    public List<PCGRequiredTimingInterval> getWindow() {
        return fWindow;
    }
}
