package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberOffsetManeuver.
 */
public interface OrbitMemberOffsetManeuver extends OrbitMemberOffsetManeuverOperations, OrbitMember
{
}
