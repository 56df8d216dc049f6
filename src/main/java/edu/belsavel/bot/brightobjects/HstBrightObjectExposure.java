/*
 * Wraps one exposure copy, building its target and exposure description up front, and later
 * carries the FieldAnalysis attached through setAnalysis. The summary predicates delegate to that
 * analysis and report false while no analysis is attached, and getSummaryString combines them into
 * a short status text.
 */
package edu.belsavel.bot.brightobjects;

import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;

public class HstBrightObjectExposure implements HstBrightObjectDataModelInterface {

    private FieldAnalysis fAnalysis = null;
    private final HstExposureDescription fDescription;
    private final boolean fInitialized;
    private final String fNumber;
    private final HstBrightObjectTarget fTarget;
    private HstBrightObjectExposure fSecondaryExposure = null;

    /**
     * When the copy or its spec is null, all final fields are null and the exposure reports not
     * initialized.
     */
    public HstBrightObjectExposure(BotExposureCopy iExposureCopy) {
        if ((iExposureCopy != null) && (iExposureCopy.getBotExposureSpec() != null)) {
            fNumber = iExposureCopy.getBotExposureSpec().getNumber();
            HstBrightObjectTarget target = new HstBrightObjectTarget(iExposureCopy.getBotExposureSpec().getBotTarget());
            fTarget = target;
            HstExposureDescription description = new HstExposureDescription(iExposureCopy);
            fDescription = description;
            // Both wrapped parts must report initialized for the exposure to count as initialized.
            fInitialized = target.isInitialized() && description.isInitialized();

        } else {
            fTarget = null;
            fNumber = null;
            fInitialized = false;
            fDescription = null;
        }
    }

    public void setSecondaryExposure(HstBrightObjectExposure iSecondaryExposure) {
        fSecondaryExposure = iSecondaryExposure;
    }

    public HstBrightObjectExposure getSecondaryExposure() {
        return fSecondaryExposure;
    }

    @Override
    public String toString() {
        return "Exposure " + getNumber();
    }
    
    public final String getNumber() {
	return fNumber;
    }
    public final boolean isInitialized() {
	return fInitialized;
    }
    public final FieldAnalysis getAnalysis() {
	return fAnalysis;
    }
    public final HstExposureDescription getDescription() {
	return fDescription;
    }
    public final HstBrightObjectTarget getTarget() {
	return fTarget;
    }
    public final void setAnalysis(FieldAnalysis iAnalysis) {
	fAnalysis = iAnalysis;
    }
    public boolean allStarsAreSafe() {
	boolean lAllSafe = false;
	if (getAnalysis() != null) {
	    lAllSafe = getAnalysis().isSafe();
	}
	return lAllSafe;
    }
    /**
     * Dereferences fAnalysis directly. getSummaryString calls it only after allStarsAreSafe is
     * true, and that can only happen when an analysis is attached.
     */
    public int getStarCount() {
	return fAnalysis.getNumberOfObjectAnalyses();
    }
    public boolean hasHealthAndSafetyConcernStar() {
	boolean lHasConcerns = false;
	if (getAnalysis() != null) {
	    lHasConcerns = getAnalysis().hasHealthConcerns();
	}
	return lHasConcerns;
    }
    public boolean hasScienceConcernStar() {
	boolean lHasConcerns = false;
	if (getAnalysis() != null) {
	    lHasConcerns = getAnalysis().hasScienceConcerns();
	}
	return lHasConcerns;
    }
    public boolean hasUnanalyzedStar() {
	boolean lHasUnanalyzedStar = false;
	if (getAnalysis() != null) {
	    lHasUnanalyzedStar = getAnalysis().hasUnknownConcerns();
	}
	return lHasUnanalyzedStar;
    }
    /**
     * Each fragment begins with a space and is comma-joined. Example: with health and science
     * concerns, the result is " health-and-safety-concerns, science concerns".
     */
    public String getSummaryString() {
	String sSummary = "";

	if (allStarsAreSafe()) {
	    // A safe analysis with zero objects is singled out, because isSafe is true when nothing
	    // was analysed.
	    if (getStarCount() == 0) {
		sSummary += " no stars found, possible software/database problem";
	    } else {
		sSummary += " no problems";
	    }
	} else {
	    if (hasHealthAndSafetyConcernStar()) {
		sSummary += " health-and-safety-concerns";
	    }

	    if (hasScienceConcernStar()) {
		if (sSummary.length() > 0) {
		    sSummary += ",";
		}

		sSummary += " science concerns";
	    }

	    if (hasUnanalyzedStar()) {
		if (sSummary.length() > 0) {
		    sSummary += ",";
		}

		sSummary += " unknown concern";
	    }
	}

	// Reached when no analysis is attached, since every predicate is then false, or when the
	// analysis is not safe but no concern counter is set.
	if (sSummary.length() == 0) {
	    sSummary = " (Bright Object Analysis Not Available for this Exposure)";
	}
	return sSummary;
    }
    
}
