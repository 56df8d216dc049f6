package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.ProposalPhase;

/**
 * An HST proposal submitted for review (Phase I): its proposal information with the Phase I
 * information, its targets and its observations.
 */
public class HstPhase1ProposalSpecification extends HstProposalSpecification {

    public HstPhase1ProposalSpecification() {
        super(ProposalPhase.PHASE_I);
        setChanged(false);
        Cosi.completeInitialization(this, HstPhase1ProposalSpecification.class);
    }

    @Override
    public String getTypeName() {
        return "HST Phase I Proposal";
    }

    /** "HST Phase I Proposal 1234", or "HST Phase I Proposal" while there is no ID. */
    @Override
    public String toString() {
        String lId = getPhase1ID();
        return (lId == null) ? getTypeName() : getTypeName() + " " + lId;
    }
}
