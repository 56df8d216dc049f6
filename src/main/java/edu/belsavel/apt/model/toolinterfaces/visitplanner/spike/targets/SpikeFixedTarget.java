/*
 * Adds J2000 right ascension and declination, both in degrees, to a numbered science target.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

/** A target at fixed J2000 coordinates. */
public interface SpikeFixedTarget extends SpikeScienceTarget {
    /**
     * These are the property names of the two coordinates, paired with the getters below.
     */
    String SPIKE_J2000_RA_DEGREES_PROPERTY_NAME = "Spike J2000 RA Degrees";
    String SPIKE_J2000_DEC_DEGREES_PROPERTY_NAME = "Spike J2000 Dec Degrees";

    double getSpikeJ2000RaDegrees();
    String getSpikeJ2000RaDegreesPropertyName();
    double getSpikeJ2000DecDegrees();
    String getSpikeJ2000DecDegreesPropertyName();
}
