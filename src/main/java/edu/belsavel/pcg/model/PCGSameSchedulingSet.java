package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Visits that smart accounting expects to schedule together.
 */
public class PCGSameSchedulingSet {

    private final List<PCGSameSchedulingSetVisitCost> fEstimatedVisitCosts = new ArrayList<>();

    /** The live list. */
    public List<PCGSameSchedulingSetVisitCost> getEstimatedVisitCosts() {
        return fEstimatedVisitCosts;
    }
}
