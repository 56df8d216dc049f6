package edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg;

/**
 * An allowed V3PA range, in degrees.
 */
public interface PcgVpOrientRange {

    double getMinOrient();

    double getMaxOrient();
}
