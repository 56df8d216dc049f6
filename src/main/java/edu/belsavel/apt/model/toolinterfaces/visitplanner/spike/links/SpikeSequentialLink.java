package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

/** Two visits in order, separated by a minimum/maximum time. */
public interface SpikeSequentialLink extends SpikeLink {
    SpikeLinkType getLinkType();
    double getMinimumSeparationSeconds();
    double getMaximumSeparationSeconds();
    SpikeVisit getFirstVisit();
    SpikeVisit getSecondVisit();
}
