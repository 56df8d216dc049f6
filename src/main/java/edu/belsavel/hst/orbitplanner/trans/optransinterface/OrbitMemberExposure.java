package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberExposure.
 */
public interface OrbitMemberExposure extends OrbitMemberExposureOperations, OrbitMember
{
}
