package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitPlannerDiagnostic.
 */
public interface OrbitPlannerDiagnostic extends OrbitPlannerDiagnosticOperations
{
}
