/*
 * Extends SpikeLink with two distinct visits and two pairs of degree values bounding visit 2's
 * orient.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

/** The orient of visit 2 relative to visit 1. */
public interface SpikeOrientFromLink extends SpikeLink {
    SpikeVisit getVisit1();
    SpikeVisit getVisit2();
    double getStartDegrees();
    double getEndDegrees();
    /**
     * These are bounds on the orient difference, kept apart from the start and end pair.
     */
    double getMinimumOrientationDifferenceDegrees();
    double getMaximumOrientationDifferenceDegrees();
}
