/*
 * Presents a Roman proposal specification to the RPCG engine and wires up the Roman-to-RPCG
 * adapter set. registerAdapters maps each Roman model type to its adapter class and target
 * interface in TinaAdapterFactory; it has to run before adaptTo or adaptAll can turn proposals,
 * steps or links into RPCG views. The getters pass the proposal's scheduling span, program ID and
 * category strings straight through from the delegate.
 */
package edu.belsavel.roman.apt.adapter;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgAfterLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgSameOrientLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgSequenceLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgTimeSeriesLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.roman.apt.model.RomanPassPlan;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.roman.apt.model.links.RomanAfterLink;
import edu.belsavel.roman.apt.model.links.RomanOrientFromLink;
import edu.belsavel.roman.apt.model.links.RomanSameOrientLink;
import edu.belsavel.roman.apt.model.links.RomanSequenceLink;
import edu.belsavel.roman.apt.model.links.RomanTimeSeriesLink;
import edu.belsavel.tina.adapter.AbstractTinaAdapter;
import edu.belsavel.tina.adapter.TinaAdapterFactory;

import java.util.Date;

/**
 * A Roman proposal as the RPCG engine sees it.
 */
public class RpcgProposalAdapter extends AbstractTinaAdapter<RomanProposalSpecification> implements RpcgVpProposal {

    /** Registers the RPCG adapters of the Roman proposal, its survey steps, pass plans and links. */
    public static void registerAdapters() {
        // Each call names the adapter class, the Roman type it wraps and the RPCG interface it
        // exposes.
        TinaAdapterFactory.registerTinaAdapter(RpcgProposalAdapter.class, RomanProposalSpecification.class, RpcgVpProposal.class);
        // Survey steps and pass plans both register as RpcgVpVisit; adaptVisit in RpcgLinkAdapter
        // depends on the survey step mapping to turn link ends into visits.
        TinaAdapterFactory.registerTinaAdapter(RpcgSurveyStepAdapter.class, RomanSurveyStep.class, RpcgVpVisit.class);
        TinaAdapterFactory.registerTinaAdapter(RpcgPassPlanAdapter.class, RomanPassPlan.class, RpcgVpVisit.class);
        // The five link registrations pair each Roman link kind (after, orient-from, same-orient,
        // sequence, time-series) with its RPCG link interface.
        TinaAdapterFactory.registerTinaAdapter(RpcgAfterLinkAdapter.class, RomanAfterLink.class, RpcgAfterLink.class);
        TinaAdapterFactory.registerTinaAdapter(RpcgOrientFromLinkAdapter.class, RomanOrientFromLink.class, RpcgOrientFromLink.class);
        TinaAdapterFactory.registerTinaAdapter(RpcgSameOrientLinkAdapter.class, RomanSameOrientLink.class, RpcgSameOrientLink.class);
        TinaAdapterFactory.registerTinaAdapter(RpcgSequenceLinkAdapter.class, RomanSequenceLink.class, RpcgSequenceLink.class);
        TinaAdapterFactory.registerTinaAdapter(RpcgTimeSeriesLinkAdapter.class, RomanTimeSeriesLink.class, RpcgTimeSeriesLink.class);
    }

    @Override
    public Date getSchedulingStart() {
        return getDelegate().getSchedulingStart();
    }

    @Override
    public Date getSchedulingEnd() {
        return getDelegate().getSchedulingEnd();
    }

    @Override
    public Integer getProposalNumber() {
        // The program ID serves as the RPCG proposal number.
        return getDelegate().getProgramId();
    }

    @Override
    public String getProposalCategoryString() {
        // Category and subcategory strings are returned unchanged.
        return getDelegate().getCategory();
    }

    @Override
    public String getProposalSubCategoryString() {
        return getDelegate().getSubCategory();
    }
}
