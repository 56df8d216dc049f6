/*
 * Implements ProposalSpec without storing anything: each query returns 0 or null, and each setter
 * ignores its argument. TransImpl creates one instance in its constructor and returns that same
 * instance from ensureProposalSpec for every key, so all proposals read alike.
 */
package edu.belsavel.hst.orbitplanner.trans.pseudo.model;

import edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec;

public class ProposalSpecImpl implements ProposalSpec
{

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#proposalId()
     */
    public int proposalId()
    {
        // proposalId is 0 on every call, so every proposal read through this object reports the
        // same id.
        return 0;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#proposalId(int)
     */
    public void proposalId(int newProposalId)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#proposalType()
     */
    public String proposalType()
    {
        // proposalType returns null regardless of proposalType(String).
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#proposalType(java.lang.String)
     */
    public void proposalType(String newProposalType)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#proposalTitle()
     */
    public String proposalTitle()
    {
        // proposalTitle returns null whatever title was set.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#proposalTitle(java.lang.String)
     */
    public void proposalTitle(String newProposalTitle)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#_abstract()
     */
    public String _abstract()
    {
        // _abstract returns null; the value passed to _abstract(String) is not kept.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#_abstract(java.lang.String)
     */
    public void _abstract(String new_abstract)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#ppRunDate()
     */
    public String ppRunDate()
    {
        // ppRunDate returns null as a String, so a caller parsing it must check for null first.
        return null;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#ppRunDate(java.lang.String)
     */
    public void ppRunDate(String newPpRunDate)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#proposalVersion()
     */
    public int proposalVersion()
    {
        // proposalVersion is 0 whatever proposalVersion(int) received.
        return 0;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#proposalVersion(int)
     */
    public void proposalVersion(int newProposalVersion)
    {

    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#cycle()
     */
    public int cycle()
    {
        // cycle returns 0; cycle(Object) does not change it.
        return 0;
    }

    /* (non-Javadoc)
     * @see edu.belsavel.hst.orbitplanner.trans.optransinterface.ProposalSpec#cycle(java.lang.Object)
     */
    public void cycle(Object newCycle)
    {

    }

}
