package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberLimit.
 */
public interface OrbitMemberLimit extends OrbitMemberLimitOperations, OrbitMember
{
}
