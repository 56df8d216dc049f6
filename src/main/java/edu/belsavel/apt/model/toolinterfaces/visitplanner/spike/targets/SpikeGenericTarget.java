package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

/** A target given by a description. */
public interface SpikeGenericTarget extends SpikeScienceTarget {
    String SPIKE_DESCRIPTION_PROPERTY_NAME = "Spike Description";

    String getSpikeDescription();
    String getSpikeDescriptionPropertyName();
}
