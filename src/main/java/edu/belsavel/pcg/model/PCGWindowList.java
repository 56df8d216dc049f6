package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of windows.
 */
public class PCGWindowList {

    private final List<PCGWindow> fWindow = new ArrayList<>();

    /** The live list. */
    public List<PCGWindow> getWindow() {
        return fWindow;
    }
}
