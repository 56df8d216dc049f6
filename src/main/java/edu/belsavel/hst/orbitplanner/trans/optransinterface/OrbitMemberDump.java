package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberDump.
 */
public interface OrbitMemberDump extends OrbitMemberDumpOperations, OrbitMember
{
}
