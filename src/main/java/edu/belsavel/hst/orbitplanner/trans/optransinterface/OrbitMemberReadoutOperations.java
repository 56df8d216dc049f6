package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the Readout orbit member.
 */
public interface OrbitMemberReadoutOperations extends OrbitMemberOperations
{
}
