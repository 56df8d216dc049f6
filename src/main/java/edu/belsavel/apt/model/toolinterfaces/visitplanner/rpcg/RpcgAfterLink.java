package edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg;

/**
 * The second visit comes after the first, separated by the given interval (milliseconds).
 */
public interface RpcgAfterLink extends RpcgVpLink {

    RpcgVpVisit getFirstVisit();

    RpcgVpVisit getSecondVisit();

    long getMinInterval();

    long getMaxInterval();
}
