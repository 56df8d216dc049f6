package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the OffsetManeuver orbit member.
 */
public interface OrbitMemberOffsetManeuverOperations extends OrbitMemberOperations
{
}
