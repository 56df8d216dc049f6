/*
 * Wraps a mutable list of Roman properties, which PCGParameters carries as its pass-through
 * settings.
 */
package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Pass-through properties.
 */
public class PCGPropertyList {

    private final List<PCGProperty> fProperty = new ArrayList<>();

    /** The live list. */
    public List<PCGProperty> getProperty() {
        return fProperty;
    }
}
