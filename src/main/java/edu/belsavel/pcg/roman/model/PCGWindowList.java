/*
 * Wraps a mutable list of windows; the getter hands out the list itself, so callers edit it in
 * place.
 */
package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Windows.
 */
public class PCGWindowList {

    private final List<PCGWindow> fWindow = new ArrayList<>();

    /** The live list. */
    public List<PCGWindow> getWindow() {
        return fWindow;
    }
}
