package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberUnusedVis.
 */
public interface OrbitMemberUnusedVis extends OrbitMemberUnusedVisOperations, OrbitMember
{
}
