package edu.belsavel.roman.apt.adapter;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.roman.apt.model.links.RomanLink;
import edu.belsavel.tina.adapter.AbstractTinaAdapter;
import edu.belsavel.tina.adapter.TinaAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapts a Roman link between survey steps; its linked vertices are the steps, as RPCG visits, in
 * the link's order.
 */
public abstract class RpcgLinkAdapter<T extends RomanLink> extends AbstractTinaAdapter<T> implements RpcgVpLink {

    /** The survey step as an RPCG visit (null if it cannot be adapted). */
    public static RpcgVpVisit adaptVisit(RomanSurveyStep iStep) {
        return TinaAdapterFactory.adaptTo(iStep, RpcgVpVisit.class);
    }

    @Override
    public Collection<RpcgVpVisit> getLinkedVertices() {
        return getOrderedVisits();
    }

    /** A new list of the link's steps as RPCG visits, in the link's order. */
    protected List<RpcgVpVisit> getOrderedVisits() {
        return new ArrayList<>(TinaAdapterFactory.adaptAll(getDelegate().getSurveySteps(), RpcgVpVisit.class));
    }
}
