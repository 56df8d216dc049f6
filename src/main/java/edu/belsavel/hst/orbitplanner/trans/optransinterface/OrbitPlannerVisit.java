package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitPlannerVisit.
 */
public interface OrbitPlannerVisit extends OrbitPlannerVisitOperations
{
}
