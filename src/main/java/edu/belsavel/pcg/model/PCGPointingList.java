package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The pointings of a visit.
 */
public class PCGPointingList {

    private final List<PCGPointing> fPointing = new ArrayList<>();

    /** The live list. */
    public List<PCGPointing> getPointing() {
        return fPointing;
    }
}
