package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitPlanner.
 */
public interface OrbitPlanner extends OrbitPlannerOperations
{
}
