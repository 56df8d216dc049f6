package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the PcsAcq orbit member.
 */
public interface OrbitMemberPcsAcqOperations extends OrbitMemberOperations
{
}
