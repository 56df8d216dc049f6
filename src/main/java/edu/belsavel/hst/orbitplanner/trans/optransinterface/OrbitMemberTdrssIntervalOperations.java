package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the TdrssInterval orbit member.
 */
public interface OrbitMemberTdrssIntervalOperations extends OrbitMemberOperations
{
}
