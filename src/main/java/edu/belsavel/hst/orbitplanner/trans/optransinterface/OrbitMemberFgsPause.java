package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberFgsPause.
 */
public interface OrbitMemberFgsPause extends OrbitMemberFgsPauseOperations, OrbitMember
{
}
