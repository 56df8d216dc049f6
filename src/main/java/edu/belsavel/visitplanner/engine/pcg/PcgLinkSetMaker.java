/*
 * Groups visits into sets connected through shared links, using a breadth-first walk from each
 * visit not yet grouped. getLinkSets drives the grouping, getLinkSet grows one set with a queue,
 * and getLinkedVisits returns neighbours across links not yet crossed in that walk.
 */
package edu.belsavel.visitplanner.engine.pcg;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class PcgLinkSetMaker {

  public final List<Set<PcgVpVisit>> getLinkSets(List<PcgVpVisit> iVisits) {
    Set<PcgVpVisit> lDoneVisits = new HashSet<>();
    List<Set<PcgVpVisit>> lLinkSets = new ArrayList<Set<PcgVpVisit>>();
    for (PcgVpVisit lPcgVpVisit : iVisits) {
      // Skipping visits already grouped yields each connected set once; for input [A, B, C] with
      // only A and B linked the result is [{A, B}, {C}].
      if (!lDoneVisits.contains(lPcgVpVisit)) {
        Set<PcgVpVisit> lLinkSet = getLinkSet(lPcgVpVisit);
        lLinkSets.add(lLinkSet);
        lDoneVisits.addAll(lLinkSet);
      }
    }

    return lLinkSets;
  }

  private Set<PcgVpVisit> getLinkSet(PcgVpVisit iVisit) {
    Set<PcgVpVisit> lLinkSet = new HashSet<>();
    Queue<PcgVpVisit> lVisits = new LinkedList<>();
    // Holds the links crossed in this walk, so a link shared by many visits is read only once.
    Set<PcgVpLink> lDoneLinks = new HashSet<>();

    lVisits.add(iVisit);
    while (!lVisits.isEmpty()) {
      PcgVpVisit lRootVisit = lVisits.poll();
      lLinkSet.add(lRootVisit);
      for (PcgVpVisit lPcgVpVisit : getLinkedVisits(lRootVisit, lDoneLinks)) {
        // A visit can be queued twice before it is polled, but the set ignores the repeat.
        if (!lLinkSet.contains(lPcgVpVisit)) {
          lVisits.add(lPcgVpVisit);
        }
      }
    }

    return lLinkSet;
  }

  private Set<PcgVpVisit> getLinkedVisits(PcgVpVisit iVisit, Set<PcgVpLink> oDoneLinks) {
    Set<PcgVpVisit> lResult = new HashSet<>();
    for (PcgVpLink lLink : iVisit.getVisitLinks()) {
      if (!oDoneLinks.contains(lLink)) {
        lResult.addAll(lLink.getLinkedVertices());
        oDoneLinks.add(lLink);
      }
    }
    lResult.remove(iVisit);
    return lResult;
  }
}
