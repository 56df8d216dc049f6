package edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg;

/**
 * The oriented visit's V3PA lies within [min, max] degrees of the reference visit's.
 */
public interface RpcgOrientFromLink extends RpcgVpLink {

    RpcgVpVisit getReferenceVisit();

    RpcgVpVisit getOrientedVisit();

    double getMinAngle();

    double getMaxAngle();
}
