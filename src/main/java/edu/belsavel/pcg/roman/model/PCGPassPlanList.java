package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The pass plans of a request.
 */
public class PCGPassPlanList {

    private final List<PCGPassPlan> fPassplan = new ArrayList<>();

    /** The live list. */
    public List<PCGPassPlan> getPassplans() {
        return fPassplan;
    }
}
