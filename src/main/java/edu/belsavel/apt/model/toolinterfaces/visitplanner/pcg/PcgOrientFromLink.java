package edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg;

/**
 * The oriented visit's V3PA is offset from the reference visit's by between the two angles.
 */
public interface PcgOrientFromLink extends PcgVpLink {

    PcgVpVisit getOrientedVisit();

    PcgVpVisit getReferenceVisit();

    /** In degrees. */
    double getMinAngle();

    /** In degrees. */
    double getMaxAngle();
}
