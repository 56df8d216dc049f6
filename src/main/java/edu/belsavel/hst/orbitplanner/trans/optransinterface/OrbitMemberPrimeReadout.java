package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberPrimeReadout.
 */
public interface OrbitMemberPrimeReadout extends OrbitMemberPrimeReadoutOperations, OrbitMember
{
}
