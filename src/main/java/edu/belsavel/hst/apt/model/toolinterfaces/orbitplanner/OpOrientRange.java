package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

/**
 * An ORIENT range special requirement of a visit.
 */
public interface OpOrientRange
{
    double getMinSpacecraftOrientDegrees();

    double getMaxSpacecraftOrientDegrees();
}
