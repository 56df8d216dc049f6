package edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg;

import edu.belsavel.utilities.linksetmanager.LinkableEdge;

/**
 * A link between PCG visits.
 */
public interface PcgVpLink extends LinkableEdge<PcgVpVisit> {
}
