package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the Reconfig orbit member.
 */
public interface OrbitMemberReconfigOperations extends OrbitMemberOperations
{
}
