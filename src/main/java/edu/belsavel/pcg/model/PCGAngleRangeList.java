package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of angle ranges.
 */
public class PCGAngleRangeList {

    private final List<PCGAngleRange> fAngleRange = new ArrayList<>();

    /** The live list. */
    public List<PCGAngleRange> getAngleRange() {
        return fAngleRange;
    }
}
