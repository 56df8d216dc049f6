package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the RtUplink orbit member.
 */
public interface OrbitMemberRtUplinkOperations extends OrbitMemberOperations
{
}
