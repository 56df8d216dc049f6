package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

/** An internal (calibration) target. */
public interface SpikeInternalTarget extends SpikeTarget {
}
