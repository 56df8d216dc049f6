/*
 * Common base of every Spike link kind: a membership test for a visit and the array of linked
 * visits.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;

/** A scheduling link between visits. */
public interface SpikeLink {
    boolean contains(SpikeVisit iVisit);
    SpikeVisit[] getVisits();
}
