package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the Setup orbit member.
 */
public interface OrbitMemberSetupOperations extends OrbitMemberOperations
{
}
