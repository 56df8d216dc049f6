/*
 * Adds ephemeris-center and level-one values, and their property names, to the common target
 * getters.
 */
package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

/**
 * A solar-system target.
 */
public interface OpSolarSystemTarget extends OpTarget
{
    String getEphemCenter();

    String getLevel1();

    String getEphemCenterPropertyName();

    String getLevel1PropertyName();
}
