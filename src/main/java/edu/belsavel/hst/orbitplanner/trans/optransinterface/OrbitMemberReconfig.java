package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberReconfig.
 */
public interface OrbitMemberReconfig extends OrbitMemberReconfigOperations, OrbitMember
{
}
