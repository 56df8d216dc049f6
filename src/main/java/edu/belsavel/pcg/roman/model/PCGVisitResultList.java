package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The results per visit.
 */
public class PCGVisitResultList {

    private final List<PCGVisitResult> fVisitResult = new ArrayList<>();

    /** The live list. */
    public List<PCGVisitResult> getVisitResult() {
        return fVisitResult;
    }
}
