package edu.belsavel.orbitplanner;

import edu.belsavel.tina.controller.TinaContext;

/**
 * Holds orbit-planner objects that Trans creates (visits, members, diagnostics) and lets them
 * remove themselves.
 */
public interface OrbitPlannerContainer
{
    void removeFromContainer(Object iObject);

    TinaContext getContext();
}
