package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberFom.
 */
public interface OrbitMemberFom extends OrbitMemberFomOperations, OrbitMember
{
}
