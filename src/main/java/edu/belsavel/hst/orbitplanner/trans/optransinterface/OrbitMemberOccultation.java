package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberOccultation.
 */
public interface OrbitMemberOccultation extends OrbitMemberOccultationOperations, OrbitMember
{
}
