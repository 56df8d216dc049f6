/*
 * Presents a Roman orient-from link to the RPCG engine: the reference and oriented steps become
 * RPCG visits through adaptVisit, and the angle bounds pass through with no unit conversion.
 */
package edu.belsavel.roman.apt.adapter;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.roman.apt.model.links.RomanOrientFromLink;

/**
 * Adapts a RomanOrientFromLink.
 */
public class RpcgOrientFromLinkAdapter extends RpcgLinkAdapter<RomanOrientFromLink> implements RpcgOrientFromLink {

    @Override
    public RpcgVpVisit getReferenceVisit() {
        // Null if the reference step cannot be adapted to an RPCG visit.
        return adaptVisit(getDelegate().getReferenceStep());
    }

    @Override
    public RpcgVpVisit getOrientedVisit() {
        return adaptVisit(getDelegate().getOrientedStep());
    }

    @Override
    public double getMinAngle() {
        return getDelegate().getMinAngle();
    }

    @Override
    public double getMaxAngle() {
        return getDelegate().getMaxAngle();
    }
}
