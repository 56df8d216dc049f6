package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

/** Visits in sequence within an interval. */
public interface SpikeSequentialWithinLink extends SpikeWithinLink {
}
