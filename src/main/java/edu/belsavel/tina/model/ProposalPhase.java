package edu.belsavel.tina.model;

/**
 * The stage of a proposal: submitted for review (Phase I) or approved and being detailed for
 * scheduling.
 */
public enum ProposalPhase {

    PHASE_I("Phase I"),
    APPROVED("Approved");

    private final String fName;

    ProposalPhase(String iName) {
        fName = iName;
    }

    public boolean isApproved() {
        return this == APPROVED;
    }

    @Override
    public String toString() {
        return fName;
    }
}
