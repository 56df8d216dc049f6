package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberShadowInterval.
 */
public interface OrbitMemberShadowInterval extends OrbitMemberShadowIntervalOperations, OrbitMember
{
}
