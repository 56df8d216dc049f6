/*
 * Tracks Visit Planner results in two stores: a VpToolData aggregate that computes overall state
 * and notifies its listeners, and a separate cache of per-visit data keyed by visit. Link sets are
 * lists of visits kept alongside, and removing a visit clears it from the cache, every link set
 * and the aggregate. Static helpers find visits by adapting document elements and their parents or
 * children to VpVisit. Readiness checks warn about phase 1 moving or generic targets and reject
 * severe input diagnostics. The cached data is written out as XML, while reading it back throws.
 */
package edu.belsavel.visitplanner;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeGenericTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeMovingTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.schedulability.model.StConstraintSchedulingWindows;
import edu.belsavel.schedulability.model.StData;
import edu.belsavel.schedulability.model.StDoubleSchedulingWindow;
import edu.belsavel.schedulability.model.StDoubleVisitSchedulingWindows;
import edu.belsavel.schedulability.model.StModelException;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.schedulability.model.StSchedulabilityVisitResults;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.schedulability.model.StVisitData;
import edu.belsavel.schedulability.model.StVisitDataList;
import edu.belsavel.schedulability.model.StVisitGroup;
import edu.belsavel.schedulability.model.StVisitSchedulingWindows;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.CollectionFormatter;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.jdombinding.JdomBinding;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Manages the lifecycle of Visit Planner scheduling results
 */
public class VpVisitsDataManager implements JdomBinding {
    /**
     * Lookups in getDataOfType and isVisitsReady go through this aggregate, not through
     * fVisitDataCache, so data must be registered here for those methods to see it.
     */
    private final VpToolData fVpData = new VpToolData();
    /**
     * Replaced wholesale by setLinkSets, which keeps the caller's list itself rather than a copy.
     */
    private List<List<VpVisit>> fLinkSets = Lists.newArrayList();
    private final Map<StVisit, StVisitData> fVisitDataCache = new HashMap<StVisit, StVisitData>();

    /**
     * A second entry for the same visit replaces the first.
     */
    public final void cacheVisitData(StVisitData iNewVisitData) {
        getVisitDataCache().put(iNewVisitData.getVisit(), iNewVisitData);
    }

    public final void removeVisitDataFromCache(StVisit iVisit) {
        getVisitDataCache().remove(iVisit);
        // List.remove(Object) drops only the first match in each link set, and it throws if a link
        // set list is unmodifiable.
        for (List<VpVisit> lVisitList : fLinkSets) {
            lVisitList.remove(iVisit);
        }
        // VpToolData.removeVisitData also detaches itself as listener and recomputes state,
        // notifying its listeners only if the state changes; nothing happens there if the visit
        // was unknown.
        fVpData.removeVisitData(iVisit);
    }
    public final List<List<VpVisit>> getLinkSets() {
        return fLinkSets;
    }

    public final StData getVisitsData() {
        return fVpData;
    }

    protected StVisitDataList getDataOfType(HashSet<StVisitGroup> iGroups, String iType) {
        StVisitDataList lTotalData = new StVisitDataList();
        // Results are concatenated group by group, in the HashSet's iteration order.
        for (StVisitGroup iGroup : iGroups) {
            StVisitDataList lGroupData = getDataOfType(iGroup, iType);
            lTotalData.addAll(lGroupData);
        }
        return lTotalData;
    }

    protected StVisitDataList getDataOfType(StVisitGroup iVisitGroup, String iType) {
        List<StVisit> lVisits = iVisitGroup.getVisits();
        return getDataOfType(lVisits, iType);
    }

    /**
     * Precondition: every visit must have data in the aggregate, or lVisitData is null and the
     * next line fails.
     */
    @SuppressWarnings("rawtypes")
	protected StVisitDataList getDataOfType(List<? extends StVisit> iVisits, String iType) {
        StVisitDataList lVisitDataList = new StVisitDataList();
        for (StVisit iVisit : iVisits) {
            VpVisitData lVisitData = (VpVisitData) getVisitsData().getVisitData(iVisit);
            StVisitSchedulingWindows lSchedWindows = lVisitData.getSchedulingWindows();
            // A visit with no scheduling windows, or with none of type iType, adds nothing, so the
            // result can be shorter than iVisits.
            if (lSchedWindows != null) {
                StConstraintSchedulingWindows lGuideStarWindows = lVisitData.getWindowsOfType(iType);
                // Starts empty and is filled only with the windows of the requested type.
                StDoubleVisitSchedulingWindows lWindows = new StDoubleVisitSchedulingWindows(iVisit, new ArrayList(), new StSchedulabilityAncillaryData[0]);


                if (lGuideStarWindows != null) {
                    Iterator lSchedIter = lGuideStarWindows.getSchedulingWindows().iterator();
                    while (lSchedIter.hasNext()) {
                        StDoubleSchedulingWindow lSchedWindow = (StDoubleSchedulingWindow) lSchedIter.next();
                        try {
                            // A window that cannot be added is logged and skipped; the remaining
                            // windows are still copied.
                            lWindows.add(lSchedWindow.getStartingDate(), lSchedWindow.getSchedulingValue(), lSchedWindow.getAngleRanges());
                        } catch (StModelException ex) {
                            Logger.getLogger(VpTool.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        // The latest date comes from the visit's full results, not from the
                        // filtered windows.
                        lWindows.setLatestDate(lSchedWindows.getLatestDate());
                    } catch (StModelException ex) {
                        Logger.getLogger(VpTool.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // A fresh data object is built; neither the cache nor the aggregate is
                    // changed.
                    VpVisitData lResultData = new VpVisitData((VpVisit) iVisit);
                    lResultData.setSchedulingWindows(new StSchedulabilityVisitResults(iVisit, lWindows, new Diagnostic[0], new StSchedulabilityAncillaryData[0]));
                    lVisitDataList.add(lResultData);
                }
            }
        }
        return lVisitDataList;
    }
    private final Map<StVisit, StVisitData> getVisitDataCache() {
        return fVisitDataCache;
    }


    public final StVisitData getDataForVisit(StVisit iVisit) {
        return getVisitDataCache().get(iVisit);
    }

    public final Set<StVisit> getVisitsWithCache() {
        // Read-only view of the live key set, so it reflects later cache changes.
        return Collections.unmodifiableSet(getVisitDataCache().keySet());
    }

    /**
     * Walks up recursively and stops at the nearest ancestor that adapts to VpVisit, so the result
     * holds at most one visit; an element with no such ancestor yields an empty list.
     */
    public static List<VpVisit> getVisitsAboveDocumentElement(TinaDocumentElement iDocumentElement) {
        Set<VpVisit> lVisits = new LinkedHashSet<VpVisit>();
        TinaDocumentElement lParent = iDocumentElement.getParent();
        if (lParent != null) {
            if (TinaAdapterFactory.canAdapt(lParent, VpVisit.class)) {
                lVisits.add(TinaAdapterFactory.adaptTo(lParent, VpVisit.class));
            } else {
                lVisits.addAll(getVisitsAboveDocumentElement(lParent));
            }
        }
        return new ArrayList<VpVisit>(lVisits);
    }

    public static List<VpVisit> getVisitsBelowDocumentElement(TinaDocumentElement iDocumentElement) {
        Set<VpVisit> lVisits = new LinkedHashSet<VpVisit>();
        // Each element from getAllChildren is tested once, with no recursion here; the
        // LinkedHashSet drops duplicates and keeps first-seen order.
        for (TinaDocumentElement lChild : iDocumentElement.getAllChildren()) {
            if (TinaAdapterFactory.canAdapt(lChild, VpVisit.class)) {
                lVisits.add(TinaAdapterFactory.adaptTo(lChild, VpVisit.class));
            }
        }
        return new ArrayList<VpVisit>(lVisits);
    }

    public static List<SpikeVisit> getSpikeVisitsBelowDocumentElement(TinaDocumentElement iElem) {
        // Keeps only the visits that are SpikeVisit instances, in their original order.
        return Lists.newArrayList(
                Iterables.filter(
                        getVisitsBelowDocumentElement(iElem),
                        SpikeVisit.class
                )
        );
    }
    
    public final List<VpVisit> getVisitsFromDocumentElements(List<? extends TinaDocumentElement> iDocumentElements) {
        List<VpVisit> lVisits = Lists.newArrayList();
        Iterator<? extends TinaDocumentElement> lDocumentElements = iDocumentElements.iterator();
        while (lDocumentElements.hasNext()) {
            TinaDocumentElement lDocumentElement = lDocumentElements.next();
            // An element that is itself a visit contributes just that visit; otherwise the visits
            // below it and its enclosing visit are added, and duplicates across elements are not
            // removed.
            if (TinaAdapterFactory.canAdapt(lDocumentElement, VpVisit.class)) {
                lVisits.add(TinaAdapterFactory.adaptTo(lDocumentElement, VpVisit.class));
            } else {
                lVisits.addAll(getVisitsBelowDocumentElement(lDocumentElement));
                lVisits.addAll(getVisitsAboveDocumentElement(lDocumentElement));
            }
        }
        return lVisits;
    }

    /**
     * Determines if a list of visits are visibly ready for display.  A list of visits is visibly ready if
     * no visits are encumbered with severe warnings as reported by the data's copy of the list of visits
     *
     * @param iVisits a List of visits
     * @return true if the visits have no severe warnings
     */
    public final boolean isVisitsReady(List iVisits) {
        // Two passes: a target check over the whole list, then a scan of the aggregate's input
        // diagnostics.
        boolean lVisitsAreReady = true;
        /* First we want to display a warning message about moving/generic targets in the visits */
        for (Object lVisitObj  : iVisits) {
            if (lVisitObj instanceof SpikeVisit) {
                SpikeVisit lVisit = (SpikeVisit) lVisitObj;
                for (SpikeTarget lTarget : lVisit.getSpikeTargets()) {
                    // Once one phase 1 moving or generic target is found the flag is false, so at
                    // most one warning is written for the whole list.
                    if (lVisitsAreReady && lTarget != null) {
                        SpikeProposal lProp = lTarget.getSpikeProposal();
                        if (lProp != null) {
                            // A target counts as phase 1 when its proposal phase is not approved;
                            // targets without a proposal are skipped.
                            boolean lTargetIsPhase1 = !lProp.getSpikeProposalPhase().isApproved();
                            boolean lTargetIsMovingOrGeneric = (lTarget instanceof SpikeGenericTarget) || (lTarget instanceof SpikeMovingTarget);
                            boolean lIsPhase1MovingOrGeneric = lTargetIsPhase1 && lTargetIsMovingOrGeneric;
                            if (lIsPhase1MovingOrGeneric) {
                                lVisitsAreReady = false;
                                // The message names every visit in the list, with singular wording
                                // for one visit and link set wording otherwise.
                                String lVisitString = CollectionFormatter.AND_SEPARATED.format(iVisits);
                                String lTargetString = (lTarget instanceof SpikeGenericTarget ? "Generic" : "Moving")  + " target.";
                                String lMessage;
                                if (iVisits.size() == 1) {
                                    lMessage = lVisitString + " won't be processed using the visit planner because it targets a " + lTargetString;
                                } else {
                                    lMessage = lVisitString + " won't be processed using the visitplanner.\n" +
                                    "They are a linkset which includes an observation which targets a " + lTargetString;
                                }
                                MessageLogger.getInstance().writeWarning(this, lMessage, true);
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < iVisits.size(); i++) {
            // Elements are cast to StVisit here, whereas the first loop accepted any object.
            StVisit lVisit = (StVisit) iVisits.get(i);
            StVisitData lData = getVisitsData().getVisitData(lVisit);
            // Visits with no data in the aggregate are skipped rather than counted as not ready.
            if (lData != null) {
                for (Diagnostic d : lData.getInputDiagnostics()) {
                    // Using &= keeps the result false once any severe diagnostic has been seen.
                    lVisitsAreReady &= !d.isSevere();
                }
            }
        }
        return lVisitsAreReady;
    }

    public final boolean isVisitsReady() {
        // Checks every visit held by the aggregate, ordered by name.
        return isVisitsReady(getVisitsData().getVisits());
    }

    /**
     * Reads the cache, not the aggregate: an uncached visit or windows that are not up to date
     * give false, and an empty list gives true.
     */
    public final boolean isVisitsUpToDate(List<VpVisit> iVisits) {
        for (VpVisit visit : iVisits) {
            StVisitData vd = getVisitDataCache().get(visit);
            if (vd == null || !vd.isSchedulingWindowsUpToDate()) {
                return false;
            }
        }
        return true;
    }

    public final void setLinkSets(List<List<VpVisit>> iLinkSets) {
        fLinkSets = iLinkSets;
    }


    // Interface for binding to JDOM
    // TODO: this is not complete.

    @Override
    public void initializeFromDom(Element iElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Element getDomElement() {
        // One child per cached visit, in HashMap iteration order; each cached entry must be a
        // VpVisitData for the cast to succeed.
        Element lElement = new Element("VPCache");
        for (StVisit lVisit : fVisitDataCache.keySet()) {
            VpVisitData lVisitData = (VpVisitData)getDataForVisit(lVisit);
            lElement.addContent(lVisitData.getDomElement());
        }
        return lElement;
    }

    public Document getDom() {
        return new Document(getDomElement());
    }
}
