/*
 * Bundles a finished set of GALEX catalog results for one exposure, with field results, exposure
 * extents, exposure parameters and status, as fixed copies taken at construction. Per-concern
 * counts are worked out once in the constructor by BotGalexCountRateSummary, which counts each
 * object under its worst concern. The only mutable state is the modified flag: once setModified is
 * called, getStatus reports "modified" and isCompleted returns false. getVotToolData turns the
 * counts into per-concern VOTable entries.
 */
package edu.belsavel.bot.tool;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.bot.tool.BotGalexResult.Concern;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class BotGalexResultSummary implements BotCatalogResultSummary<BotGalexResult> {

    private final BotCountRateSummary fCounts;
    private final String fStatus;
    private final List<BotGalexResult> fResults;
    private final List<GalexFieldResult> fFieldResults;
    private final List<ExposureExtent> fExposureExtents;
    /**
     * AtomicBoolean so a setModified call on one thread is seen by getStatus and isCompleted on
     * another; nothing here ever clears it.
     */
    private final AtomicBoolean fIsModified = new AtomicBoolean(false);
    private final boolean fIsCompleted;
    private final BotExposureParams fExpParams;
    private final boolean fIsSupported;

    public BotGalexResultSummary(boolean iIsCompleted, boolean iIsSupported, String iStatus, Set<BotGalexResult> iResults, List<GalexFieldResult> iFieldResults, List<ExposureExtent> iExtents, BotExposureParams iBotExposureParams) {
        fIsSupported = iIsSupported;
        fExpParams = iBotExposureParams;
        fIsCompleted = iIsCompleted;
        fStatus = iStatus;
        fExposureExtents = ImmutableList.copyOf(iExtents);
        fFieldResults = Collections.unmodifiableList(new ArrayList<GalexFieldResult>(iFieldResults));
        // Copies the set into a list, so result order follows the set's iteration order; counts
        // are computed from this copy.
        fResults = Collections.unmodifiableList(new ArrayList<BotGalexResult>(iResults));
        fCounts = new BotGalexCountRateSummary(fResults);
    }

    @Override
    public BotExposureParams getExposureParams() {
        return fExpParams;
    }

    @Override
    public BotCountRateSummary getCounts() {
        return fCounts;
    }

    @Override
    public String getStatus() {
        return isModified() ? "modified" : fStatus;
    }

    @Override
    public List<BotGalexResult> getResults() {
        return fResults;
    }

    @Override
	public List<GalexFieldResult> getFieldResults() {
		return fFieldResults;
	}

	@Override
    public boolean isCompleted() {
        return !fIsModified.get() && fIsCompleted;
    }

    @Override
    public boolean isSupported() {
        return fIsSupported;
    }

    @Override
    public void setModified() {
        this.fIsModified.set(true);
    }

    @Override
    public boolean isModified() {
        return fIsModified.get();
    }

    @Override
    public List<ExposureExtent> getExtentVector() {
        return fExposureExtents;
    }

    /**
     * Returns a VOTable of the results for each concern that has any, keyed by the concern's file text, along with
     * the shape to draw them with.
     */
    @Override
    public Map<String, String> getVotToolData() {
        Map<String, String> lVotData = new HashMap<String, String>();
        // Visits every concern in declaration order and adds two entries per non-empty one: for
        // SCIENCE these are "Science Galex" holding the VOTable text and "Science Galex_shape"
        // holding "plus". Empty concerns add nothing.
        for (Concern lConcern : getCounts().getConcerns()) {
            if (getCounts().getConcernCount(lConcern) != 0) {
                String lVoTable = BotFileWriter.makeGalexVotFile(this, lConcern).toString();
				lVotData.put(lConcern.getFileText() + " " + "Galex", lVoTable);
				lVotData.put(lConcern.getFileText() + " " + "Galex" + "_shape", "plus");
            }
        }
        return lVotData;
    }

    private static class BotGalexCountRateSummary implements BotCountRateSummary {

        private final Map<Concern, Integer> fConcernCounts;
        private final int fTotalObjectCount;

        /**
         * Groups results by object id, a null id forming its own group, then counts each object
         * once under the worst concern among its results. Example: object A with SAFE and SCIENCE
         * results and object B with one UNKNOWN result give SCIENCE 1, UNKNOWN 1, the rest 0 and a
         * total of 2.
         */
        public BotGalexCountRateSummary(List<BotGalexResult> iResults) {
            Map<String, List<BotGalexResult>> lObjIdToResult = Maps.newHashMap();
            for (BotGalexResult lResult : iResults) {
                String lObjId = lResult.getObjectID();
                if (lObjIdToResult.get(lObjId) == null) {
                    lObjIdToResult.put(lObjId, new ArrayList<BotGalexResult>());
                }
                lObjIdToResult.get(lObjId).add(lResult);
            }

            // Every concern starts at zero so the increments below and getConcernCount never meet
            // a missing key.
            Map<Concern, Integer> lConcernCounts = new EnumMap<Concern, Integer>(Concern.class);
            for (Concern lConcern : Concern.values()) {
                lConcernCounts.put(lConcern, 0);
            }
            for (String lObjId : lObjIdToResult.keySet()) {
                List<BotGalexResult> lResults = lObjIdToResult.get(lObjId);
                Concern lMax = BotGalexResult.BY_CONCERN.max(lResults).getConcern();
                lConcernCounts.put(lMax, lConcernCounts.get(lMax) + 1);
            }
            int lTotalObjectCount = 0;
            for (Concern lConcern : Concern.values()) {
                lTotalObjectCount += lConcernCounts.get(lConcern);
            }
            fTotalObjectCount = lTotalObjectCount;
            fConcernCounts = Collections.unmodifiableMap(lConcernCounts);
        }

        @Override
        public int getConcernCount(Concern concern) {
            // A null concern asks for the total number of distinct objects.
            if (concern == null) {
                return fTotalObjectCount;
            }
            return fConcernCounts.get(concern) == null ? 0 : fConcernCounts.get(concern);
        }

        @Override
        public Collection<Concern> getConcerns() {
            return fConcernCounts.keySet();
        }

        @Override
        public String toString() {
            return super.toString() + " Concern Counts: " + fConcernCounts;
        }

    }

}
