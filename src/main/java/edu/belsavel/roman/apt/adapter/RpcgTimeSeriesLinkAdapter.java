/*
 * Adapts a RomanTimeSeriesLink for the visit planner: linked vertices and visits are the link's
 * survey steps, each adapted through RpcgLinkAdapter.adaptVisit in the delegate's order.
 */
package edu.belsavel.roman.apt.adapter;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgTimeSeriesLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.roman.apt.model.links.RomanTimeSeriesLink;
import edu.belsavel.tina.adapter.AbstractTinaAdapter;

import java.util.Collection;
import java.util.List;

public class RpcgTimeSeriesLinkAdapter extends AbstractTinaAdapter<RomanTimeSeriesLink> implements RpcgTimeSeriesLink {

    @Override
    public Collection<RpcgVpVisit> getLinkedVertices() {
        return getOrderedVpVisits();
    }
    
    @Override
    public Collection<RpcgVpVisit> getVisits() {
        return getLinkedVertices();
    }
    
    @Override
    public List<RpcgVpVisit> getOrderedVpVisits(){
        return getDelegate().getSurveySteps().stream().map(v -> RpcgLinkAdapter.adaptVisit(v)).toList();
    }
    
    /**
     * Converts seconds to rounded milliseconds, e.g. 90.0004 s gives 90000.4 and then 90000 ms;
     * tolerance below works the same way.
     */
    @Override
    public long getTimeSeriesPeriod() {
        double lSpacingInSecs = getDelegate().getPeriodInSeconds();
        return Math.round(lSpacingInSecs * 1000);
    }
    
    @Override
    public long getTimeSeriesTolerance() {
        double lToleranceInSecs = getDelegate().getToleranceInSeconds();
        return Math.round(lToleranceInSecs * 1000);
    }
}
