/*
 * Adds to the common target getters a fixed target's coordinates, its RA and Dec uncertainties in
 * degrees, a position object, ICRS and region flags, and the names of the related properties.
 */
package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import edu.belsavel.util.coords.Coords;

/**
 * A fixed target.
 */
public interface OpFixedTarget extends OpTarget
{
    Coords getCoordinates();

    Double getRaUncertaintyDegrees();

    Double getDecUncertaintyDegrees();

    OpTargetPosition getPosition();

    boolean isICRS();

    boolean isRegionPosition();

    String getCoordinatesPropertyName();

    String getDecUncDegreesPropertyName();

    String getPositionTypePropertyName();

    String getProvisionalCoordinatesPropertyName();

    String getRaUncDegreesPropertyName();

    String getReferenceFramePropertyName();
}
