package gov.nasa.gsfc.sea.science;

import edu.belsavel.util.coords.Coords;

/**
 * Something with a position on the sky.
 */
public interface Positionable {

    Coords getCoords();
}
