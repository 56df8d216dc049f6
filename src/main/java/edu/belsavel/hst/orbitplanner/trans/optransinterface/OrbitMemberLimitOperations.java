package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the Limit orbit member.
 */
public interface OrbitMemberLimitOperations extends OrbitMemberOperations
{
}
