package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberRtUplink.
 */
public interface OrbitMemberRtUplink extends OrbitMemberRtUplinkOperations, OrbitMember
{
}
