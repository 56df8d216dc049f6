package edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg;

import java.util.Date;

/**
 * The Roman proposal as the RPCG engine sees it.
 */
public interface RpcgVpProposal {

    Date getSchedulingStart();

    Date getSchedulingEnd();

    Integer getProposalNumber();

    String getProposalCategoryString();

    String getProposalSubCategoryString();
}
