package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The optical elements checked for bright objects.
 */
public class PCGBncOpticalElementList {

    private final List<String> fBncOpticalElement = new ArrayList<>();

    /** The live list. */
    public List<String> getBncOpticalElement() {
        return fBncOpticalElement;
    }
}
