package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits;

/** A range of roll (orient) angles. */
public interface SpikeRollRange {
    double getStartDegrees();
    double getEndDegrees();
}
