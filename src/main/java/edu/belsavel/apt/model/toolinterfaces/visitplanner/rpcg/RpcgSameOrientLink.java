package edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg;

import java.util.Collection;

/**
 * The visits share one V3PA.
 */
public interface RpcgSameOrientLink extends RpcgVpLink {

    Collection<RpcgVpVisit> getVisits();
}
