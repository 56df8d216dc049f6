/*
 * Gives read-only access to a proposal's category, cycle, Phase II ID and pure-parallel flag, each
 * paired with the name of its property.
 */
package edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * The proposal information element.
 */
public interface OpProposalInformation extends TinaDocumentElement
{
    String getCategory();

    String getCycle();

    Integer getPhase2ID();

    Boolean getPureParallelProposal();

    String getCategoryPropertyName();

    String getCyclePropertyName();

    String getPhase2IdPropertyName();

    String getPureParallelProposalPropertyName();
}
