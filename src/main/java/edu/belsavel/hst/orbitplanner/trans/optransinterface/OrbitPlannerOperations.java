package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of OrbitPlanner, called back by Trans.
 */
public interface OrbitPlannerOperations
{
    void printMessage(String s);
    OrbitPlannerVisit makeOrbitPlannerVisit(String id);
}
