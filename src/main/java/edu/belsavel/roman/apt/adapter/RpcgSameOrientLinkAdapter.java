/*
 * Presents a Roman same-orient link to the RPCG engine; its visits are the link's survey steps as
 * RPCG visits, a fresh list in link order from getOrderedVisits.
 */
package edu.belsavel.roman.apt.adapter;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgSameOrientLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.roman.apt.model.links.RomanSameOrientLink;

import java.util.Collection;

/**
 * Adapts a RomanSameOrientLink.
 */
public class RpcgSameOrientLinkAdapter extends RpcgLinkAdapter<RomanSameOrientLink> implements RpcgSameOrientLink {

    @Override
    public Collection<RpcgVpVisit> getVisits() {
        return getOrderedVisits();
    }
}
