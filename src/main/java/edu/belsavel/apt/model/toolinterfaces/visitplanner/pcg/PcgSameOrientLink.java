package edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg;

import java.util.Collection;

/**
 * The visits share one V3PA.
 */
public interface PcgSameOrientLink extends PcgVpLink {

    Collection<PcgVpVisit> getVisits();
}
