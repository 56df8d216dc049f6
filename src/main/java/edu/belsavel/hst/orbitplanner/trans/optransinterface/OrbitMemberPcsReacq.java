package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberPcsReacq.
 */
public interface OrbitMemberPcsReacq extends OrbitMemberPcsReacqOperations, OrbitMember
{
}
