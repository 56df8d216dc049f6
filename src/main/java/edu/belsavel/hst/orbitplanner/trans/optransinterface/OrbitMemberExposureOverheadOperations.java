package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the ExposureOverhead orbit member.
 */
public interface OrbitMemberExposureOverheadOperations extends OrbitMemberOperations
{
}
