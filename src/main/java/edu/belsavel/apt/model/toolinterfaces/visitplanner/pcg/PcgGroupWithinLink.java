package edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg;

import java.util.Collection;

/**
 * The visits are done within an interval, in order when sequential.
 */
public interface PcgGroupWithinLink extends PcgVpLink {

    boolean isSequential();

    boolean isNonInt();

    /** In milliseconds. */
    long getInterval();

    Collection<PcgVpVisit> getVisits();
}
