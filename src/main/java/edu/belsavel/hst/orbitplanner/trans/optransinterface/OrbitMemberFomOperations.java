package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the Fom orbit member.
 */
public interface OrbitMemberFomOperations extends OrbitMemberOperations
{
}
