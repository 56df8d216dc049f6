/*
 * Keeps, for each catalog, the latest result summary for each exposure copy, and attaches a merged
 * tool-data map to each copy whenever its results or the display options change. Callers reach one
 * lazily created shared instance, and most instance methods synchronize on it. storeResult and
 * setShowToolData both end in refreshAttachedData, which merges the summaries of catalogs whose
 * display flag is on into one map stored on the copy under BOT_TOOL_DATA.
 * getAllExposuresFromContext turns a list of document elements into exposure copies for the query,
 * delete and completeness methods. The setModifiedExposure overloads mark stored summaries
 * modified and pass the mark on to parallel exposures.
 */
package edu.belsavel.bot.tool;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureSpecification;
import edu.belsavel.apt.model.toolinterfaces.bot.BotFixedTarget;
import edu.belsavel.apt.model.toolinterfaces.bot.BotTarget;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class BotResultStore {

    protected static BotResultStore fBotResultStore = null;

    public static BotResultStore getSingleInstance() {
        // Locking on the class object means two threads making the first call at the same moment
        // cannot each create an instance.
        synchronized (BotResultStore.class) {
            if (fBotResultStore == null) {
                fBotResultStore = new BotResultStore();
            }

            return fBotResultStore;
        }
    }

    /**
     * Key under which refreshAttachedData stores the merged map on each exposure copy; each
     * refresh replaces the earlier map.
     */
    public static final String BOT_TOOL_DATA = "BOT_TOOL_DATA";

    // column headers for summary location table
    public static String[] getSummaryColumnHeaders() {
        return BotResultSummary.getColumnHeaders();
    }

    /**
     * ResultSummaries, indexed by BotCatalog and Exposure.
     */
    private Map<BotCatalog, Map<BotExposureCopy, BotCatalogResultSummary<?>>> fSummaries //
    = Maps.newEnumMap(BotCatalog.class);

    /**
     * Should show tool data for given catalog on exposures.
     */
    private Map<BotCatalog, Boolean> fShowToolData //
    = Maps.newEnumMap(BotCatalog.class);

    /**
     * HIDDEN CONSTRUCTOR
     */
    protected BotResultStore() {
        // Every catalog constant gets an entry here, so later calls to fSummaries.get(catalog) and
        // fShowToolData.get(catalog) never return null and are dereferenced without checks. The
        // LinkedHashMap keeps copies in the order they were first stored.
        for (BotCatalog lCatalog : BotCatalog.values()) {
            fShowToolData.put(lCatalog, true); // defaults to true
            fSummaries.put(lCatalog, new LinkedHashMap<BotExposureCopy, BotCatalogResultSummary<?>>());
        }
    }

    /**
     * For each copy in the context, returns the stored GSC2 summary, or a new empty
     * BotResultSummary for that copy that is not stored. An empty or null context gives an empty
     * vector. The order follows getAllExposuresFromContext, not the order of the context list.
     */
    public synchronized Vector<BotResultSummary> getGsc2SummaryResults(List<TinaDocumentElement> iContextList) {
        List<BotExposureCopy> vExposureCopy = getAllExposuresFromContext(iContextList);
        Vector<BotResultSummary> vSummaryResults = new Vector<BotResultSummary>();

        if (vExposureCopy != null && vExposureCopy.size() > 0) {
            for (BotExposureCopy botExposureCopy : vExposureCopy) {
                Object oResultSummary = fSummaries.get(BotCatalog.GSC2).get(botExposureCopy);
                // The instanceof test is already false for null, so a GSC2 entry of any other
                // summary type is also replaced by a placeholder.
                if (oResultSummary != null && oResultSummary instanceof BotResultSummary) {
                    vSummaryResults.add((BotResultSummary) oResultSummary);
                } else {
                    vSummaryResults.add(new BotResultSummary(botExposureCopy));
                }
            }
        }
        return vSummaryResults;
    }

    // ----------- BEGIN CATALOG AGNOSTIC METHODS -------------- //

    public synchronized <S extends BotCatalogResultSummary<R>, R extends BotCatalogResult> void storeResult(
            BotComputationExecutor<S, ?> iExecutor, BotExposureCopy iCopy, BotCatalogResultSummary iSummary) {
        // A null copy or summary is ignored without logging, and nothing is stored or refreshed.
        if ((iCopy == null) || (iSummary == null)) {
            return;
        }

        // The executor's catalog picks the map, and any earlier summary for this copy is replaced.
        // The refresh that follows makes the copy's tool data show the new result at once.
        fSummaries.get(iExecutor.getCatalog()).put(iCopy, iSummary);

        refreshAttachedData(iCopy);
    }

    /**
     * Collects every exposure copy that has a stored summary in any catalog.
     * 
     * @return the set of stored exposure copies.
     */
    private Set<BotExposureCopy> getStoredExposures() {
        // A copy stored under several catalogs appears once, by the equals and hashCode of
        // BotExposureCopy.
        Set<BotExposureCopy> lAllCopies = new HashSet<BotExposureCopy>();
        for (BotCatalog lCatalog : fSummaries.keySet()) {
            lAllCopies.addAll(fSummaries.get(lCatalog).keySet());
        }
        return lAllCopies;
    }

    public synchronized void setShowToolData(BotCatalog iCatalog, boolean iShouldShowData) {
        // The stored Boolean is unboxed for the comparison. Only a real change logs and refreshes,
        // so setting the same value again costs nothing.
        if (fShowToolData.get(iCatalog) != iShouldShowData) {
            MessageLogger.getInstance().writeDebug(this,
                    "Changing Tool Data Display option for " + iCatalog + " to " + iShouldShowData);
            fShowToolData.put(iCatalog, iShouldShowData);
            // Every stored copy is rebuilt, because hiding or showing a catalog changes the merged
            // map of each copy that has data from it.
            refreshAllToolData();
        }
    }

    private void refreshAllToolData() {
        for (BotExposureCopy lCopy : getStoredExposures()) {
            refreshAttachedData(lCopy);
        }
    }

    private void refreshAttachedData(BotExposureCopy iCopy) {
        // A new map is built on every call, so data from a catalog that has just been hidden is
        // dropped instead of staying from the last refresh.
        Map<String, Object> toolDataHash = new Hashtable<String, Object>();

        // EnumMap iterates in declaration order. Where two catalogs give the same key, such as
        // EXPOSURE_TIME or a VOT entry, the later catalog's value wins. Extents are the exception:
        // they are merged.
        for (BotCatalog lCatalog : fSummaries.keySet()) {
            if (fShowToolData.get(lCatalog)) {
                attachToolData(toolDataHash, fSummaries.get(lCatalog).get(iCopy));
            }
        }
        // Moving targets also carry their ephemeris under "EPHEMERIS", whichever catalogs are
        // shown.
        if (iCopy.isMovingTarget()) {
            toolDataHash.put("EPHEMERIS", iCopy.getBotExposureSpec().getEphemeris());
        }
        iCopy.putTemporaryToolData(BOT_TOOL_DATA, toolDataHash);
    }

    /**
     * A null summary means this catalog has no result for the copy, and it adds nothing.
     */
    private void attachToolData(Map<String, Object> iToolData, BotCatalogResultSummary<?> lBotResultSummary) {
        if (lBotResultSummary == null) {
            return;
        }
        if (lBotResultSummary.getExposureParams().getExposureTime() != null) {
            iToolData.put("EXPOSURE_TIME",
                    lBotResultSummary.getExposureParams().getExposureTime());
        } else {
            debug("Tool data will have no Exposure time for " + lBotResultSummary);
        }

        Map<String, String> lVotData = lBotResultSummary.getVotToolData();
        if (lVotData != null) {
            iToolData.putAll(lVotData);
        }

        // Extents from all shown catalogs are merged into one list sorted by string form. For
        // example, GSC2 giving A and B, then GALEX giving B and C, ends as [A, B, C], with B kept
        // once because the comparator returns 0 for it.
        if ((lBotResultSummary.getExtentVector() != null) && !lBotResultSummary.getExtentVector().isEmpty()) {
            // Check for an existing extent in the tool data and if it exists, add
            // it to the set to be unique.
            Set<ExposureExtent> lUniqueExtents = Sets.newTreeSet(EXTENT_COMPARATOR);
            lUniqueExtents.addAll(lBotResultSummary.getExtentVector());
            @SuppressWarnings("unchecked")
            List<ExposureExtent> lExistingExtents = (List<ExposureExtent>) iToolData.get(BOT_TOOL_DATA_EXTENTS);
            if (lExistingExtents != null) {
                lUniqueExtents.addAll(lExistingExtents);
            }
            iToolData.put(BOT_TOOL_DATA_EXTENTS, Lists.newArrayList(lUniqueExtents));
        }
    }

    /**
     * Key under which the merged, de-duplicated extent list is stored in the tool-data map.
     */
    public static final String BOT_TOOL_DATA_EXTENTS = "Extents";

    // Doesn't have to be exact, just need to be able to have only unique extent
    // objects in the array.
    private static Comparator<ExposureExtent> EXTENT_COMPARATOR = new Comparator<ExposureExtent>() {
        // Two extents count as the same when their toString values are equal. The tree set then
        // keeps the one added first, which is the current summary's extent, since those are added
        // before the existing list.
        @Override
        public int compare(ExposureExtent o1, ExposureExtent o2) {
            if ((o1 == null) || (o2 == null)) {
                throw new NullPointerException("Shouldn't be dealing with null Exposure Extents.");
            }
            return o1.toString().compareTo(o2.toString());
        }
    };

    /**
     * Removes the summaries of the context's copies from every catalog. No refresh is made, so the
     * tool data already attached to those copies is left as it was.
     */
    public synchronized void deleteResults(List<TinaDocumentElement> iContextList) {
        List<BotExposureCopy> lExposureCopies = getAllExposuresFromContext(iContextList);
        if (lExposureCopies != null) {
            for (BotCatalog lCatalog : fSummaries.keySet()) {
                for (BotExposureCopy lExposureCopy : lExposureCopies) {
                    fSummaries.get(lCatalog).remove(lExposureCopy);
                }
            }
        }
    }

    /**
     * Checks if all exposure copies in the context have a completed summary for the catalog.
     * 
     * @param iCatalog
     *            catalog whose summaries are checked
     * @param iContextList
     *            elements from which the exposure copies are collected
     * @return true if every exposure copy has a summary that is not incomplete
     */
    public synchronized boolean allExposuresProcessed(BotCatalog iCatalog, List<TinaDocumentElement> iContextList) {

        // A null or empty context gives true, since there is nothing to check. A copy with no
        // entry for the catalog, or with an entry that is not completed, ends the check with
        // false.
        List<BotExposureCopy> lExposureCopies = getAllExposuresFromContext(iContextList);
        if (lExposureCopies != null) {
            for (BotExposureCopy lExposureCopy : lExposureCopies) {
                if (fSummaries.get(iCatalog).containsKey(lExposureCopy)) {
                    BotCatalogResultSummary summary = fSummaries.get(iCatalog).get(lExposureCopy);
                    if (summary != null) {
                        if (!summary.isCompleted()) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The specification's direct child copies are each marked in turn through the copy overload.
     */
    public synchronized void setModifiedExposure(BotExposureSpecification iBotExposureSpec) {
        if (iBotExposureSpec != null) {
            List<BotExposureCopy> vExposureCopy = iBotExposureSpec.getChildren(BotExposureCopy.class);
            for (BotExposureCopy botExposureCopy : vExposureCopy) {
                setModifiedExposure(botExposureCopy);

            }
        }

    }

    /**
     * Only copies that already have a stored summary are searched. They match by a
     * case-insensitive target name, not by target identity: a target named "M31" matches copies
     * whose target is named "m31".
     */
    public synchronized void setModifiedExposure(BotTarget iBotTarget) {

        if (iBotTarget != null) {
            for (BotExposureCopy botExposureCopy : getStoredExposures()) {
                BotTarget lTarget = botExposureCopy.getBotExposureSpec().getBotTarget();
                if (lTarget != null) {
                    String lTargetName = lTarget.getName();
                    if (lTargetName.equalsIgnoreCase(iBotTarget.getName())) {
                        setModifiedExposure(botExposureCopy);
                    }
                }
            }
        }
    }

    /**
     * A summary is marked only if it is not marked already, and only then are parallels marked. So
     * a repeat call on the same copy does not spread the mark again.
     */
    public synchronized void setModifiedExposure(BotExposureCopy iBotExposureCopy) {
        if (iBotExposureCopy != null) {
            for (BotCatalog lCatalog : fSummaries.keySet()) {

                if (fSummaries.get(lCatalog).containsKey(iBotExposureCopy)) {
                    BotCatalogResultSummary lBotSummary = fSummaries.get(lCatalog).get(iBotExposureCopy);
                    if (lBotSummary != null) {
                        if (!lBotSummary.isModified()) {
                            lBotSummary.setModified();
                            if (iBotExposureCopy.getBotExposureSpec().isPrimaryParallel()) {
                                setModifiedParallels(iBotExposureCopy);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Collects the same copies as getStoredExposures and marks those whose fixed target has proper
     * motion.
     */
    public synchronized void setAllExposuresWithProperMotionModified() {
        Set<BotExposureCopy> lAllCopies = new HashSet<BotExposureCopy>();
        for (BotCatalog lCatalog : fSummaries.keySet()) {
            lAllCopies.addAll(fSummaries.get(lCatalog).keySet());
        }
        for (BotExposureCopy lCopy : lAllCopies) {
            if (lCopy.getBotExposureSpec().getBotTarget() instanceof BotFixedTarget) {
                if (((BotFixedTarget) lCopy.getBotExposureSpec().getBotTarget()).hasPM()) {
                    setModifiedExposure(lCopy);
                }
            }
        }

    }

    /**
     * Marks the summaries of every copy under each parallel specification, in all catalogs. It
     * skips the isModified check and does not spread further, so the spreading stops after one
     * step.
     */
    private void setModifiedParallels(BotExposureCopy iBotExposureCopy) {
        List<? extends BotExposureSpecification> lExposureSpec = iBotExposureCopy.getBotExposureSpec()
                .getParallelExposures();
        for (BotExposureSpecification botExposureSpec : lExposureSpec) {
            List<BotExposureCopy> lExposureCopy = botExposureSpec.getChildren(BotExposureCopy.class);
            for (BotExposureCopy lBotExposureCopy : lExposureCopy) {
                for (BotCatalog lCatalog : fSummaries.keySet()) {
                    if (fSummaries.get(lCatalog).containsKey(lBotExposureCopy)) {
                        BotCatalogResultSummary lBotSummary = fSummaries.get(lCatalog).get(lBotExposureCopy);
                        if (lBotSummary != null) {
                            lBotSummary.setModified();
                        }
                    }
                }
            }

        }
    }

    // ---------------- GETTING RESULT SUMMARIES
    // ---------------------------------- //

    // Collects the exposure copies referenced by the active context elements
    public List<BotExposureCopy> getAllExposuresFromContext(List<TinaDocumentElement> iContextList) {

        // The set removes duplicates, for example when the context holds both a target and one of
        // the copies that use it.
        Set<BotExposureCopy> lExposures = new HashSet<BotExposureCopy>();
        if (iContextList != null) {
            for (TinaDocumentElement lTinaElement : iContextList) {
                // if focus is on an object that causes the Context Document
                // Element to be inactive, then return no loaded archival
                // data or summary results
                if (!lTinaElement.isActive()) {
                    // An inactive element adds no copies, though other active elements in the same
                    // list still count.
                    continue;
                }
                if (lTinaElement instanceof BotExposureCopy) {
                    lExposures.add((BotExposureCopy) lTinaElement);
                } else if (lTinaElement instanceof BotTarget) {
                    // if target, get all exposures that use this target and add
                    TinaDocument lProp = lTinaElement.getTinaDocument();
                    if (lProp != null) {
                        // Searches every copy in the whole document and keeps those whose
                        // specification refers to this exact target object, compared by identity.
                        List<BotExposureCopy> lCopies = lProp.getChildren(BotExposureCopy.class, TinaDocumentElement.ALL);
                        for (BotExposureCopy lUsesThisTarget : lCopies) {
                            if ((lUsesThisTarget.getBotExposureSpec() != null)
                                    && lUsesThisTarget.getBotExposureSpec().getBotTarget() == lTinaElement) {
                                if (!lExposures.contains(lUsesThisTarget)) {
                                    lExposures.add(lUsesThisTarget);
                                }
                            }
                        }
                    }
                } else {// at Exposure Specification level
                    // Any other active element counts as exposure-specification level: the copies below it
                    // plus those of its nearest enclosing specification are used.
                    List<BotExposureCopy> exposureList = lTinaElement.getChildren(BotExposureCopy.class, TinaDocumentElement.ALL);
                    if (exposureList != null) {
                        lExposures.addAll(exposureList);
                    }
                    // also add the copies of the enclosing exposure specification
                    BotExposureSpecification parent = lTinaElement
                            .getFirstAncestor(BotExposureSpecification.class);
                    if (parent != null) {
                        List<BotExposureCopy> parentsCopies = parent.getChildren(BotExposureCopy.class);
                        lExposures.addAll(parentsCopies);
                    }
                }
            }
        }

        // The copies come from a HashSet, so the list's order is not the context order and may
        // differ between calls.
        return new ArrayList<BotExposureCopy>(lExposures);
    }

    protected void debug(String iDebugString) {
        MessageLogger.getInstance().writeDebug(this, iDebugString);
    }

    protected void error(String iErrorString) {
        MessageLogger.getInstance().writeError(this, iErrorString);
    }

    // ----------------------------- GALEX RESULTS
    // ----------------------------------- //

    public synchronized BotGalexResultSummary getGalexResult(BotExposureCopy iCopy) {
        // The GALEX summary is created the first time it is asked for, with status "new", and
        // stored, so later calls return the same object. Creating it does not refresh the copy's
        // tool data.
        BotCatalogResultSummary lSummary = fSummaries.get(BotCatalog.GALEX).get(iCopy);
        if (lSummary == null) {
            lSummary =
 new BotGalexResultSummaryBuilder(iCopy)
 .setStatus("new", false)
 .build();
            fSummaries.get(BotCatalog.GALEX).put(iCopy, lSummary);
        }
        // The cast assumes every summary in the GALEX map is a BotGalexResultSummary.
        return (BotGalexResultSummary) lSummary;
    }

    public boolean shouldShowToolData(BotCatalog iIsMyDataShown) {
        // The value is unboxed. Every catalog constant has an entry from the constructor.
        return fShowToolData.get(iIsMyDataShown);
    }

}
