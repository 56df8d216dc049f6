package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

/** Visits in any order within an interval. */
public interface SpikeGroupWithinLink extends SpikeWithinLink {
}
