package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberPcsAcq.
 */
public interface OrbitMemberPcsAcq extends OrbitMemberPcsAcqOperations, OrbitMember
{
}
