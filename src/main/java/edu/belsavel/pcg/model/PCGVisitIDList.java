package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Visit IDs of a link.
 */
public class PCGVisitIDList {

    private final List<String> fVisitID = new ArrayList<>();

    /** The live list. */
    public List<String> getVisitID() {
        return fVisitID;
    }
}
