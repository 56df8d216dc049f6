package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The visits of a request.
 */
public class PCGVisitList {

    private final List<PCGVisit> fVisit = new ArrayList<>();

    /** The live list. */
    public List<PCGVisit> getVisits() {
        return fVisit;
    }
}
