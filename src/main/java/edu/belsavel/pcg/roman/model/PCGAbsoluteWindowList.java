package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The constraint windows of a visit result.
 */
public class PCGAbsoluteWindowList {

    private final List<PCGAbsoluteWindow> fConstraint = new ArrayList<>();

    /** The live list. */
    public List<PCGAbsoluteWindow> getConstraint() {
        return fConstraint;
    }
}
