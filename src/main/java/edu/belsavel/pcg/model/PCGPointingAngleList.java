package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pointings with their V3 position angles, entry for entry.
 */
public class PCGPointingAngleList {

    private final List<PCGPointing> fPointing = new ArrayList<>();
    private final List<PCGAngle> fAngle = new ArrayList<>();

    /** The live list. */
    public List<PCGPointing> getPointing() {
        return fPointing;
    }

    /** The live list. */
    public List<PCGAngle> getAngle() {
        return fAngle;
    }
}
