package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberExposureOverhead.
 */
public interface OrbitMemberExposureOverhead extends OrbitMemberExposureOverheadOperations, OrbitMember
{
}
