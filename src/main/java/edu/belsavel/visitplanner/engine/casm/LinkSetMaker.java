/*
 * Groups visits into sets joined by any link of their proposals. getLinkSets takes each input
 * visit not yet placed and walks outward from it through getLinkSet, marking every visit reached
 * so that it starts no later set. getLinks collects seven link kinds of a proposal.
 */
package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * Splits Spike visits into sets connected through the links of their proposals. Each visit is in
 * exactly one set; sets come in the order of their first visit in the input, and linked visits
 * not in the input are included.
 */
public class LinkSetMaker {
    private final List<SpikeVisit> fVisits = new ArrayList<>();

    /**
     * A raw list; each element is cast, so a non-SpikeVisit throws ClassCastException.
     */
    public LinkSetMaker(List iVisits) {
        for (Object lVisit : iVisits) {
            fVisits.add((SpikeVisit) lVisit);
        }
    }

    public List<List<VpVisit>> getLinkSets() {
        // Visits already placed, including linked ones that are not in the input. For example,
        // input [A, B, C] with A linked to C gives [[A, C], [B]].
        Set<SpikeVisit> lDoneVisits = new HashSet<>();
        List<List<VpVisit>> lLinkSets = new ArrayList<>();
        for (SpikeVisit lVisit : fVisits) {
            if (!lDoneVisits.contains(lVisit)) {
                List<VpVisit> lLinkSet = getLinkSet(lVisit);
                lLinkSets.add(lLinkSet);
                for (VpVisit lLinked : lLinkSet) {
                    lDoneVisits.add((SpikeVisit) lLinked);
                }
            }
        }
        return lLinkSets;
    }

    /** Breadth-first walk from one visit through every link that contains a reached visit. */
    private List<VpVisit> getLinkSet(SpikeVisit iVisit) {
        List<VpVisit> lLinkSet = new ArrayList<>();
        Queue<SpikeVisit> lQueue = new LinkedList<>();
        lQueue.add(iVisit);
        while (!lQueue.isEmpty()) {
            SpikeVisit lVisit = lQueue.poll();
            // A visit can be queued twice before it is processed; this check keeps it from being
            // added twice.
            if (lLinkSet.contains(lVisit)) {
                continue;
            }
            lLinkSet.add(lVisit);
            for (SpikeLink lLink : getLinks(lVisit.getSpikeProposal())) {
                // Only links containing the current visit are followed, and all of its proposal's
                // links are checked.
                if (lLink.contains(lVisit)) {
                    for (SpikeVisit lLinked : lLink.getVisits()) {
                        if (!lLinkSet.contains(lLinked)) {
                            lQueue.add(lLinked);
                        }
                    }
                }
            }
        }
        return lLinkSet;
    }

    private static List<SpikeLink> getLinks(SpikeProposal iProposal) {
        List<SpikeLink> lLinks = new ArrayList<>();
        // A null proposal yields no links, so the visit forms a set by itself.
        if (iProposal != null) {
            lLinks.addAll(Arrays.asList(iProposal.getEphemerisCorrectionLinks()));
            lLinks.addAll(Arrays.asList(iProposal.getGroupWithinLinks()));
            lLinks.addAll(Arrays.asList(iProposal.getOrientFromLinks()));
            lLinks.addAll(Arrays.asList(iProposal.getSameOrientLinks()));
            lLinks.addAll(Arrays.asList(iProposal.getSaveOffsetLinks()));
            lLinks.addAll(Arrays.asList(iProposal.getSequentialLinks()));
            lLinks.addAll(Arrays.asList(iProposal.getSequentialWithinLinks()));
        }
        return lLinks;
    }
}
