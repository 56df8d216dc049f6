package edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg;

import java.util.List;

/**
 * The visits run in the given order without interruption.
 */
public interface RpcgSequenceLink extends RpcgVpLink {

    List<RpcgVpVisit> getOrderedVpVisits();
}
