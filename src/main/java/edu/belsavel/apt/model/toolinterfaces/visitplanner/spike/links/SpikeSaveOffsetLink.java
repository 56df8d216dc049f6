package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

/** One visit saves an offset that a later visit uses. */
public interface SpikeSaveOffsetLink extends SpikeLink {
    double getMinimumSeparationSeconds();
    String getOffsetId();
    SpikeVisit getSaveOffsetVisit();
    SpikeVisit getUseOffsetVisit();
}
