package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Background noise values over time.
 */
public class PCGBackgroundNoiseData {

    private final List<PCGWindow> fNoiseData = new ArrayList<>();

    /** The live list. */
    public List<PCGWindow> getNoiseData() {
        return fNoiseData;
    }
}
