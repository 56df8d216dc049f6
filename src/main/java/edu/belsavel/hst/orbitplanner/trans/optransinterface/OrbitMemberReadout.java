package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberReadout.
 */
public interface OrbitMemberReadout extends OrbitMemberReadoutOperations, OrbitMember
{
}
