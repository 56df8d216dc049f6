package edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg;

/**
 * The second visit is after the first by between the minimum and maximum interval.
 */
public interface PcgAfterLink extends PcgVpLink {

    PcgVpVisit getFirstVisit();

    PcgVpVisit getSecondVisit();

    /** In milliseconds. */
    long getMinInterval();

    /** In milliseconds. */
    long getMaxInterval();
}
