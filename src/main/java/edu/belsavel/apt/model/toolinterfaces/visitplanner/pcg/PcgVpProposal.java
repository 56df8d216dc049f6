package edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg;

import edu.belsavel.pcg.model.PCGSameSchedulingSet;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * A proposal whose visits are scheduled by the PCG (JWST) engine.
 */
public interface PcgVpProposal {

    Integer getProposalNumber();

    int getNumberOfVisits();

    /** The start of the proposal's scheduling window, or null. */
    Date getSchedulingStart();

    /** The end of the proposal's scheduling window, or null. */
    Date getSchedulingEnd();

    boolean isSmartAccountingProposal();

    /** Keeps the same-scheduling sets of the last smart accounting run (null clears them). */
    void setSmartAccountingSets(Set<PCGSameSchedulingSet> iSets);

    Collection<PcgAfterLink> getAfterLinks();

    /** The group-within and sequence-within links. */
    Collection<PcgGroupWithinLink> getGroupAndSeqWithinLinks();

    Collection<PcgOrientFromLink> getOrientFromLinks();

    Collection<PcgSameOrientLink> getSameOrientLinks();
}
