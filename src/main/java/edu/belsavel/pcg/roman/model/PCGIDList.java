package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Visit IDs, in order.
 */
public class PCGIDList {

    private final List<String> fId = new ArrayList<>();

    /** The live list. */
    public List<String> getIds() {
        return fId;
    }
}
