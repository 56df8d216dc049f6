package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote orbit member.
 */
public interface OrbitMember extends OrbitMemberOperations
{
}
