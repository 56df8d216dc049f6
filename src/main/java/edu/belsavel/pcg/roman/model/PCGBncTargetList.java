package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The positions checked for bright objects.
 */
public class PCGBncTargetList {

    private final List<PCGBncTarget> fBncTarget = new ArrayList<>();

    /** The live list. */
    public List<PCGBncTarget> getBncTarget() {
        return fBncTarget;
    }
}
