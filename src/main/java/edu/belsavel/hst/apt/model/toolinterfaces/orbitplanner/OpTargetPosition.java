package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import edu.belsavel.utilities.astropos.J2000Position;

/**
 * The position of a fixed target.
 */
public interface OpTargetPosition
{
    /** Resolves the position, e.g. from its reference target and offsets. */
    void resolvePosition(Object iContext, Object iTime);

    J2000Position getJ2000Position();
}
