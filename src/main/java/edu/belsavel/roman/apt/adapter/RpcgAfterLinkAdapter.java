/*
 * Presents a Roman after-link to the RPCG engine: both ends are survey steps turned into RPCG
 * visits, and the delay bounds go from seconds to whole milliseconds.
 */
package edu.belsavel.roman.apt.adapter;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgAfterLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.roman.apt.model.links.RomanAfterLink;

/**
 * Adapts a RomanAfterLink; the delays are converted from seconds to milliseconds.
 */
public class RpcgAfterLinkAdapter extends RpcgLinkAdapter<RomanAfterLink> implements RpcgAfterLink {

    @Override
    public RpcgVpVisit getFirstVisit() {
        // Null if the step cannot be adapted to an RPCG visit.
        return adaptVisit(getDelegate().getFirstStep());
    }

    @Override
    public RpcgVpVisit getSecondVisit() {
        return adaptVisit(getDelegate().getSecondStep());
    }

    @Override
    public long getMinInterval() {
        // Math.round on seconds times 1000 gives the nearest millisecond, e.g. 1.5 s becomes 1500
        // and 0.0004 s becomes 0.
        return Math.round(getDelegate().getMinDelayInSeconds() * 1000);
    }

    @Override
    public long getMaxInterval() {
        return Math.round(getDelegate().getMaxDelayInSeconds() * 1000);
    }
}
