package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the PointingManeuver orbit member.
 */
public interface OrbitMemberPointingManeuverOperations extends OrbitMemberOperations
{
}
