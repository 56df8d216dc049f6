package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberSetup.
 */
public interface OrbitMemberSetup extends OrbitMemberSetupOperations, OrbitMember
{
}
