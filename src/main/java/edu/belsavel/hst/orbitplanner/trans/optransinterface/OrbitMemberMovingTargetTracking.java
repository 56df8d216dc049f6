package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberMovingTargetTracking.
 */
public interface OrbitMemberMovingTargetTracking extends OrbitMemberMovingTargetTrackingOperations, OrbitMember
{
}
