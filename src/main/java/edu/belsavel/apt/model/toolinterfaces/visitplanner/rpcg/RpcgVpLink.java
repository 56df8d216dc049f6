package edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg;

import edu.belsavel.utilities.linksetmanager.LinkableEdge;

/**
 * A scheduling link between RPCG visits.
 */
public interface RpcgVpLink extends LinkableEdge<RpcgVpVisit> {
}
