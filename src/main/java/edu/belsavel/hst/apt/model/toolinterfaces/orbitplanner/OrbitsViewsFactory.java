package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import java.awt.Image;

/**
 * Makes pictures of a visit's orbit layout.
 */
public interface OrbitsViewsFactory
{
    /** One image per orbit row of the visit's orbit layout. */
    Image[] getOrbitsViews(OpVisitSpecification iVisit);
}
