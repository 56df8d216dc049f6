package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the Occultation orbit member.
 */
public interface OrbitMemberOccultationOperations extends OrbitMemberOperations
{
}
