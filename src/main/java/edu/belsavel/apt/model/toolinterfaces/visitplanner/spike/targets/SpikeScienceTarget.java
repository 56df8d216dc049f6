/*
 * Extends SpikeTarget with a science-target number and the name of the property that holds it.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

/** A numbered science target. */
public interface SpikeScienceTarget extends SpikeTarget {
    String SPIKE_NUMBER_PROPERTY_NAME = "Spike Number";

    int getSpikeNumber();
    String getSpikeNumberPropertyName();
}
