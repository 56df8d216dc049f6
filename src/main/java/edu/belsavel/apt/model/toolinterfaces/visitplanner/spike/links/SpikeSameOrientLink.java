package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

/** Visits sharing one orient. */
public interface SpikeSameOrientLink extends SpikeLink {
    /** Merges this link into the given ones, joining those that share visits. */
    SpikeSameOrientLink[] join(SpikeSameOrientLink[] iOldLinks);
}
