package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the PcsReacq orbit member.
 */
public interface OrbitMemberPcsReacqOperations extends OrbitMemberPcsAcqOperations
{
}
