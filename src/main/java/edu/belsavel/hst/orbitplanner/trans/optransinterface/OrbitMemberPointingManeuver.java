package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberPointingManeuver.
 */
public interface OrbitMemberPointingManeuver extends OrbitMemberPointingManeuverOperations, OrbitMember
{
}
