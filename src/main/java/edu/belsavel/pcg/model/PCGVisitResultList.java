package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The visit results of a result, in request order.
 */
public class PCGVisitResultList {

    private final List<PCGVisitResult> fVisitResult = new ArrayList<>();

    /** The live list. */
    public List<PCGVisitResult> getVisitResult() {
        return fVisitResult;
    }
}
