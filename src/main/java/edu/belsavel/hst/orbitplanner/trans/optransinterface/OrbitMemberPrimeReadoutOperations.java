package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the PrimeReadout orbit member.
 */
public interface OrbitMemberPrimeReadoutOperations extends OrbitMemberOperations
{
}
