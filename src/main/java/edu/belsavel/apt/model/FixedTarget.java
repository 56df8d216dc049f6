package edu.belsavel.apt.model;

import edu.belsavel.tina.model.CosiCoordinatesField;
import edu.belsavel.util.coords.Coords;

/**
 * A target at a fixed position on the sky.
 */
public abstract class FixedTarget extends Target {

    public static final String COORDINATES = "Coordinates";

    protected final CosiCoordinatesField fCoordinates = new CosiCoordinatesField(this, COORDINATES, true);

    public Coords getCoordinates() {
        return fCoordinates.get();
    }

    /** The position a Phase I proposal gives: the coordinates as entered. */
    public Coords getProvisionalCoordinates() {
        return getCoordinates();
    }
}
