package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Operations of the Dump orbit member.
 */
public interface OrbitMemberDumpOperations extends OrbitMemberOperations
{
}
