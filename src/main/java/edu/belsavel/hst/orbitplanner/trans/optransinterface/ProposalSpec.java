/*
 * Reads and writes one proposal's header fields through getter and setter pairs that share a name.
 * The abstract's pair carries a leading underscore because abstract is a Java keyword.
 */
package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Remote ProposalSpec, served by Trans and reached through ProposalSpecStub.
 */
public interface ProposalSpec
{
    int proposalId();
    void proposalId(int newProposalId);
    String proposalType();
    void proposalType(String newProposalType);
    String proposalTitle();
    void proposalTitle(String newProposalTitle);
    String _abstract();
    void _abstract(String new_abstract);
    String ppRunDate();
    void ppRunDate(String newPpRunDate);
    int proposalVersion();
    void proposalVersion(int newProposalVersion);
    int cycle();
    void cycle(Object newCycle);
}
