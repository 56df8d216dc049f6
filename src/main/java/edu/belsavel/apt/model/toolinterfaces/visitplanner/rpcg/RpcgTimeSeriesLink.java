package edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg;

import java.util.Collection;
import java.util.List;

/**
 * The visits repeat in order with a period, within a tolerance (both in milliseconds).
 */
public interface RpcgTimeSeriesLink extends RpcgVpLink {

    Collection<RpcgVpVisit> getVisits();

    List<RpcgVpVisit> getOrderedVpVisits();

    long getTimeSeriesPeriod();

    long getTimeSeriesTolerance();
}
