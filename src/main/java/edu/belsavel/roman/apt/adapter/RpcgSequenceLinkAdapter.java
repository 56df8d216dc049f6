/*
 * Presents a Roman sequence link to the RPCG engine; the ordered visits come from
 * getOrderedVisits, a new list of the link's steps in the link's order.
 */
package edu.belsavel.roman.apt.adapter;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgSequenceLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.roman.apt.model.links.RomanSequenceLink;

import java.util.List;

/**
 * Adapts a RomanSequenceLink.
 */
public class RpcgSequenceLinkAdapter extends RpcgLinkAdapter<RomanSequenceLink> implements RpcgSequenceLink {

    @Override
    public List<RpcgVpVisit> getOrderedVpVisits() {
        return getOrderedVisits();
    }
}
