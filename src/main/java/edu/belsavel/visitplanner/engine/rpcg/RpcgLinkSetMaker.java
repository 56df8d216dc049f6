/*
 * Groups visits into sets connected through shared links, using a breadth-first walk from each
 * visit not yet grouped. Each pass-plan visit forms a set of its own and is never added to another
 * visit's set. getLinkSets drives the grouping, getLinkSet grows one set with a queue, and
 * getLinkedVisits returns neighbours across links not yet crossed.
 */
package edu.belsavel.visitplanner.engine.rpcg;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class RpcgLinkSetMaker {

  public final List<Set<RpcgVpVisit>> getLinkSets(List<RpcgVpVisit> iVisits) {
    Set<RpcgVpVisit> lDoneVisits = new HashSet<>();
    List<Set<RpcgVpVisit>> lLinkSets = new ArrayList<Set<RpcgVpVisit>>();
    for (RpcgVpVisit lRpcgVpVisit : iVisits) {
      if (!lDoneVisits.contains(lRpcgVpVisit)) {
        Set<RpcgVpVisit> lLinkSet = getLinkSet(lRpcgVpVisit);
        lLinkSets.add(lLinkSet);
        lDoneVisits.addAll(lLinkSet);
      }
    }

    return lLinkSets;
  }

  private Set<RpcgVpVisit> getLinkSet(RpcgVpVisit iVisit) {
    Set<RpcgVpVisit> lLinkSet = new HashSet<>();
    Queue<RpcgVpVisit> lVisits = new LinkedList<>();
    Set<RpcgVpLink> lDoneLinks = new HashSet<>();

    // Starting from a pass-plan visit gives a one-element set without reading its links.
    if (iVisit.isPassPlan()) {
      lLinkSet.add(iVisit);
      return lLinkSet;
    }

    lVisits.add(iVisit);
    while (!lVisits.isEmpty()) {
      RpcgVpVisit lRootVisit = lVisits.poll();
      lLinkSet.add(lRootVisit);
      for (RpcgVpVisit lRpcgVpVisit : getLinkedVisits(lRootVisit, lDoneLinks)) {
        // Pass-plan neighbours are neither queued nor added. For a chain A - P - B where pass-plan
        // P is the only connection, the sets are {A}, {P} and {B}.
        if (!lLinkSet.contains(lRpcgVpVisit) && !lRpcgVpVisit.isPassPlan()) {
          lVisits.add(lRpcgVpVisit);
        }
      }
    }

    return lLinkSet;
  }

  /**
   * A pass-plan visit contributes no links, so the walk never continues through it; callers keep
   * pass-plan visits out of other sets.
   */
  private Set<RpcgVpVisit> getLinkedVisits(RpcgVpVisit iVisit, Set<RpcgVpLink> oDoneLinks) {
    Set<RpcgVpVisit> lResult = new HashSet<>();
    if (iVisit.isPassPlan()) return lResult;

    for (RpcgVpLink lLink : iVisit.getVisitLinks()) {
      if (!oDoneLinks.contains(lLink)) {
        lResult.addAll(lLink.getLinkedVertices());
        oDoneLinks.add(lLink);
      }
    }
    lResult.remove(iVisit);
    return lResult;
  }
}
