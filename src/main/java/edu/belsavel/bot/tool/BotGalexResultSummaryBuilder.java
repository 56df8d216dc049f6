/*
 * Collects GALEX results, field results, exposure extents and status for one exposure, possibly
 * merged from several partial builders through includeSummaryData, and then produces an immutable
 * BotGalexResultSummary. Status, completion and support start unset as null, so a merge can tell
 * an unset flag from a false one; build treats unset flags as false.
 */
package edu.belsavel.bot.tool;

import com.google.common.collect.ImmutableList;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.bot.brightobjects.HstBrightObjectExposure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BotGalexResultSummaryBuilder {

    private String fStatus = null;
    /**
     * A set, so results equal under BotGalexResult.equals, which ignores the date, are kept once.
     */
    private final Set<BotGalexResult> fResults = new HashSet<BotGalexResult>();
    private final List<GalexFieldResult> fFieldResults = new ArrayList<GalexFieldResult>();
    private final List<ExposureExtent> fExtents = new ArrayList<ExposureExtent>();
    private Boolean fIsCompleted = null;
    private final BotExposureParams fExposureParams;
    private Boolean fIsSupported = null;

    public BotGalexResultSummaryBuilder(BotExposureCopy iExposure) {
        this(iExposure, new HstBrightObjectExposure(iExposure));
    }

    public BotGalexResultSummaryBuilder(BotExposureCopy iExposure, HstBrightObjectExposure iBotExposure) {
        fExposureParams = new BotExposureParams(iExposure, iBotExposure);
    }

    public BotGalexResultSummaryBuilder setStatus(String iStatus, boolean iIsCompleted) {
        fStatus = iStatus;
        fIsCompleted = iIsCompleted;
        return this;
    }

    public BotGalexResultSummaryBuilder addResult(BotGalexResult iResult) {
        fResults.add(iResult);
        return this;
    }

    public BotGalexResultSummaryBuilder addFieldResult(GalexFieldResult iFieldResult) {
		fFieldResults.add(iFieldResult);
		return this;
	}

    public BotGalexResultSummaryBuilder addExposureExtent(ExposureExtent iExtent) {
        fExtents.add(iExtent);
        return this;
    }

    /**
     * The summary copies these collections, so later changes to this builder do not reach a
     * summary already built.
     */
    public BotGalexResultSummary build() {
        return new BotGalexResultSummary(fIsCompleted == null ? false : fIsCompleted,
        		fIsSupported == null ? false : fIsSupported, fStatus, fResults, fFieldResults, fExtents, fExposureParams);
    }

    public BotGalexResultSummaryBuilder includeSummaryData(BotGalexResultSummaryBuilder iBuilder) {
        fResults.addAll(iBuilder.fResults);
        fExtents.addAll(iBuilder.fExtents);
		fFieldResults.addAll(iBuilder.fFieldResults);
		// Statuses are joined with ", " unless the incoming text already occurs anywhere in the
		// current one, even as a substring: "done" then "failed" gives "done, failed", and merging
		// "done" again leaves it unchanged.
		if (fStatus == null) {
            fStatus = iBuilder.fStatus;
        } else {
            if (iBuilder.fStatus != null && !fStatus.contains(iBuilder.fStatus)) {
                fStatus += ", " + iBuilder.fStatus;
            }
        }
        // Completion and support combine with AND, an unset side taking the other's value: true
        // and false give false, unset and true give true.
        if (fIsCompleted == null) {
            fIsCompleted = iBuilder.fIsCompleted;
        } else if (iBuilder.fIsCompleted != null) {
            fIsCompleted = fIsCompleted && iBuilder.fIsCompleted;
        }
        if (fIsSupported == null) {
            fIsSupported = iBuilder.fIsSupported;
        } else if (iBuilder.fIsSupported != null) {
            fIsSupported = fIsSupported && iBuilder.fIsSupported;
        }
        return this;
    }

	public void setSupported(boolean iIsSupported) {
		fIsSupported = iIsSupported;

	}

    /**
     * Gets a copy of the results that this builder currently contains.
     */
    public List<BotGalexResult> getResults() {
        return ImmutableList.copyOf(fResults);
    }

}
