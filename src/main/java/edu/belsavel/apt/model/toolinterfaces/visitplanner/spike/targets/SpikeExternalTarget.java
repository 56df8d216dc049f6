package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

/** An external (earth, sky) target. */
public interface SpikeExternalTarget extends SpikeTarget {
}
