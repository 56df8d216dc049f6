package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The same-scheduling sets of a result.
 */
public class PCGSameSchedulingSetList {

    private final List<PCGSameSchedulingSet> fSameSchedulingSet = new ArrayList<>();

    /** The live list. */
    public List<PCGSameSchedulingSet> getSameSchedulingSet() {
        return fSameSchedulingSet;
    }
}
