package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the FgsPause orbit member.
 */
public interface OrbitMemberFgsPauseOperations extends OrbitMemberOperations
{
}
