package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of properties.
 */
public class PCGPropertyList {

    private final List<PCGProperty> fProperty = new ArrayList<>();

    /** The live list. */
    public List<PCGProperty> getProperty() {
        return fProperty;
    }
}
