package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the MovingTargetTracking orbit member.
 */
public interface OrbitMemberMovingTargetTrackingOperations extends OrbitMemberOperations
{
}
