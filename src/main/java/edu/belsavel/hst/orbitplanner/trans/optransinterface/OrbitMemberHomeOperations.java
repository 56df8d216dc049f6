package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the Home orbit member.
 */
public interface OrbitMemberHomeOperations extends OrbitMemberOperations
{
}
