package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

/** A link requiring its visits to fall within a time interval. */
public interface SpikeWithinLink extends SpikeLink {
    double getTimeIntervalSeconds();
}
