package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberHome.
 */
public interface OrbitMemberHome extends OrbitMemberHomeOperations, OrbitMember
{
}
