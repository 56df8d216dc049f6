package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the ShadowInterval orbit member.
 */
public interface OrbitMemberShadowIntervalOperations extends OrbitMemberOperations
{
}
