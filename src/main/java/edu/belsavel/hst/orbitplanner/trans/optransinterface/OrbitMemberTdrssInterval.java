package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote OrbitMemberTdrssInterval.
 */
public interface OrbitMemberTdrssInterval extends OrbitMemberTdrssIntervalOperations, OrbitMember
{
}
