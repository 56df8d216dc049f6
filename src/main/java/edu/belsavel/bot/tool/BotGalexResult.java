/*
 * Records the outcome of checking one catalog object with NUV/FUV ultraviolet magnitudes against
 * one HST exposure, and holds the ultraviolet magnitude logic those checks rely on. Each result
 * fixes its concern, aperture, detector, coordinates, reason and signal at construction, either
 * from a severity level or, for objects lacking needed magnitudes, from a caller-given concern.
 * The nested Concern enum maps severity levels to four ranked concern levels used for sorting and
 * counting. UvMag picks which band fits a detector, converts a magnitude to a flux density and
 * corrects bright magnitudes for non-linearity.
 */
package edu.belsavel.bot.tool;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import edu.belsavel.apt.gsc2catalogclients.MultiMagGuidestar2Client;
import edu.belsavel.bot.brightobjects.BrightObjectTarget;
import edu.belsavel.bot.brightobjects.HstExposureDescription;
import edu.belsavel.bot.brightobjects.SeverityLevel;
import edu.belsavel.bot.brightobjects.SeverityLevelParameters;
import edu.belsavel.bot.images.BotImages;

import javax.swing.Icon;

public class BotGalexResult implements BotCatalogResult {
    /**
     * Ranks results by concern from least to most severe: SAFE, UNKNOWN, SCIENCE, HEALTH_SAFETY.
     * Every Concern constant is listed, so max() over a list of results returns one with the worst
     * concern, which BotGalexCountRateSummary relies on to count each object once.
     */
    public static final Ordering<BotGalexResult> BY_CONCERN = new Ordering<BotGalexResult>() {

        private Ordering<Concern> ConcernOrdering = Ordering.explicit(Concern.SAFE, Concern.UNKNOWN, Concern.SCIENCE, Concern.HEALTH_SAFETY);

        @Override public int compare(BotGalexResult o1, BotGalexResult o2) {
            return ConcernOrdering.compare(o1.getConcern(), o2.getConcern());
        }

    };

    public static final String SURVEY = "Survey";

    /**
     * This Ordering orders by concern (most concerning first), then by aperture, and then by the default ordering
     * from BotCatalogResult.
     */
    public static Ordering<BotGalexResult> GALEX_RESULT_ORDERING = BY_CONCERN.reverse().compound(BY_APERTURE).compound(BOT_CATALOG_RESULT_COMPARATOR);

    /**
     * Delegates to MultiMagGuidestar2Client.isValidMagnitude; hasValidMag and calculateFLambda
     * both use this test, so changing it changes which magnitudes UvMag accepts.
     */
    public static boolean isValidMagnitude(double iMagnitude) {
        return MultiMagGuidestar2Client.isValidMagnitude(iMagnitude);
    }

    private final Concern fConcern;
    private final String fAperture;
    private final Double fRa;
    private final Double fDec;
    private final String fObjectId;
    private final Double fSignal;
    private final String fReason;
    private final String fDetector;
    /**
     * A separate BrightObjectTarget built from the caller's target in each constructor; getFuv,
     * getNuv, getSurvey and the UV band choice read from it, and it takes part in equals and
     * hashCode.
     */
    private final BrightObjectTarget fTarget;
    private final SeverityLevelParameters fParams;
    /**
     * Excluded from equals and hashCode, so two results differing only in date are equal and
     * collapse to one in a HashSet such as the builder's.
     */
    private final String fDate;

    /**
     * Constructor intended only for use for catalog results that failed due to having missing magnitude values that are required to calculate
     * whether the results would pass/fail.
     */
    public BotGalexResult(BrightObjectTarget iTarget, HstExposureDescription iCopy, String iReason, Concern iConcern, String iDate) {
        // Builds parameters from the reason text alone; fReason is then read back from these
        // parameters, and fSignal stays null because no signal could be computed.
        fParams = new SeverityLevelParameters(iReason, "---");
        fTarget = new BrightObjectTarget(iTarget);
        fRa = iTarget.getRa();
        fDec = iTarget.getDec();
        fObjectId = iTarget.getName();
        // Aperture and detector are stored upper-cased; a null aperture or detector on iCopy
        // throws NullPointerException here.
        fAperture = iCopy.getAperture().toUpperCase();
        fSignal = null;
        fReason = fParams.getName();
        fConcern = iConcern;
        fDetector = iCopy.getDetector().toUpperCase();
        fDate = iDate;
    }

    /**
     * Builds a result from a completed severity check: the concern comes from
     * Concern.fromSeverityLevel, so a null level throws IllegalStateException, and the reason
     * appends the level in parentheses, so parameters named X with level L give "X (L)".
     */
    public BotGalexResult(BrightObjectTarget iTarget, HstExposureDescription iCopy,
                          SeverityLevel iLevel, SeverityLevelParameters iParams,
                          double iSignal, String iDate) {
        fParams = iParams;
        fDetector = iCopy.getDetector().toUpperCase();
        fRa = iTarget.getRa();
        fDec = iTarget.getDec();
        fObjectId = iTarget.getName();
        fTarget = new BrightObjectTarget(iTarget);
        fAperture = iCopy.getAperture().toUpperCase();
        fReason = iParams.getName() + " (" + iLevel + ")";
        fSignal = iSignal;
        fConcern = Concern.fromSeverityLevel(iLevel, iParams);
        fDate = iDate;
    }

    @Override
    public String getAperture() {
        return fAperture;
    }

    @Override
    public Concern getConcern() {
        return fConcern;
    }

    @Override
    public Double getDec() {
        return fDec;
    }

    @Override
    public Double getRa() {
        return fRa;
    }

    @Override
    public String getReason() {
        return fReason;
    }

    /**
     * Null for results made by the missing-magnitude constructor.
     */
    public  Double getSignal() {
        return fSignal;
    }

    public SeverityLevelParameters getSeverityLevelParams() {
        return fParams;
    }

    public String getSignalUnits() {
        return fParams.getUnits();
    }

    @Override
    public String getObjectID() {
        return fObjectId;
    }

    /**
     * Uses the BrightObjectTarget overload of UvMag.getMag; the BotGalexResult overload calls this
     * method, so the two overloads must stay distinct to avoid endless recursion.
     */
    public Double getFuv() {
        return UvMag.FUV.getMag(fTarget);
    }

    public Double getNuv() {
        return UvMag.NUV.getMag(fTarget);
    }

    public String getSurvey() {
        return fTarget.getSurvey();
    }

    @Override
    public boolean hasConcern(Concern iConcern) {
        return getConcern() == iConcern;
    }

    @Override
    public Concern getConcernEnum() {
        return getConcern();
    }

    public String getDetector() {
        return fDetector;
    }

    @Override
    public String toString() {
        return "Bot Galex Result: " + getObjectID() + " - " + getConcern();
    }

    /**
     * Uses the stored upper-cased detector; getPreferredMag lowercases before matching, so the
     * case change has no effect on the choice.
     */
    public UvMag getUvMagForComputations() {
        return getUvMagForComputations(getDetector(), fTarget);
    }

    public static UvMag getUvMagForComputations(HstExposureDescription iExposure, BrightObjectTarget iTarget) {
        return getUvMagForComputations(iExposure == null ? null : iExposure.getDetector(), iTarget);
    }

    /**
     * This routine finds the appropriate magnitude to used for calculations.  It uses the {@link UvMag#getPreferredMag} method to find which
     * magnitude is required for the given detector.  If the Target has a value in this magnitude, then it will use that magnitude.
     *
     * If that magnitude is not present, this routine will return the opposite preferred type if it's present.
     *
     * If there is no preferred magnitude, or neither the preferred or other is present, this routine will return null.
     */
    public static UvMag getUvMagForComputations(String iDetector, BrightObjectTarget iTarget) {
        // Detectors matching none of "sbc", "fuv" or "nuv" give null here, so no magnitude is used
        // for them. Example: a detector containing "nuv" whose target has no valid NUV magnitude
        // but a valid FUV one gets FUV from the fallback below.
        UvMag lPreferredMag = UvMag.getPreferredMag(iDetector);
        if (lPreferredMag == null) {
            return null;
        }
        if (lPreferredMag.hasValidMag(iTarget)) {
            return lPreferredMag;
        } else if (lPreferredMag.other().hasValidMag(iTarget)) {
            return lPreferredMag.other();
        } else {
            return null;
        }
    }

    /**
     * Declared in the order HEALTH_SAFETY, UNKNOWN, SCIENCE, SAFE; EnumMap-based counts iterate in
     * this order, while sorting uses the separate ranking in BY_CONCERN.
     */
    public static enum Concern {

        HEALTH_SAFETY(BotImages.fHealthIcon, "Health/Safety", "Health", "H/S objects could damage the detector"),
        UNKNOWN(BotImages.fUnknownIcon, "Unknown", "Unknown", "Unknown objects lack the information BOT needs to processs them (ie. missing magnitudes)"),
        SCIENCE(BotImages.fScienceIcon, "Science", "Science", "Science concern means an object may impact science quality"),
        SAFE(BotImages.fSafeIcon, "Safe", "Safe", "Safe objects are safe to observe");

        private final Icon fIcon;
        private final String fText;
        /**
         * Short label used in the VOTable data keys built by BotGalexResultSummary, such as
         * "Science Galex".
         */
        private final String fFileText;
        private final String fToolTipText;

        Concern(Icon iIcon, String iText, String iFileText, String iToolTipText) {
            fIcon = iIcon;
            fText = iText;
            fFileText = iFileText;
            fToolTipText = iToolTipText;
        }

        public Icon getIcon() {
            return fIcon;
        }

        public String getUserText() {
            return fText;
        }

        public String getFileText() {
            return fFileText;
        }

        public String getToolTipText() {
            return fToolTipText;
        }

        /**
         * Maps a severity level to a concern: OKAY gives SAFE, UNKNOWN gives UNKNOWN, and EXCEEDED
         * gives HEALTH_SAFETY when the parameters mark exceeding as an error, otherwise SCIENCE. A
         * null level throws IllegalStateException, null parameters with EXCEEDED throw
         * NullPointerException, and any other level throws IllegalArgumentException.
         */
        public static Concern fromSeverityLevel(SeverityLevel iLevel, SeverityLevelParameters iParams) {
            if (iLevel == null) {
                throw new IllegalStateException(iParams + " didn't get a severity level as a result!");
            }
            if (iLevel == SeverityLevel.SEVERITY_LEVEL_EXCEEDED) {
                return Preconditions.checkNotNull(iParams).isErrorIfExceeded() ? HEALTH_SAFETY : SCIENCE;
            } else if (iLevel == SeverityLevel.SEVERITY_LEVEL_UNKNOWN) {
                return UNKNOWN;
            } else if (iLevel == SeverityLevel.SEVERITY_LEVEL_OKAY) {
                return SAFE;
            }
            throw new IllegalArgumentException("Didn't recognize severity level: " + iLevel);
        }
    }

    /**
     * Ultraviolet bands, each with the magnitude that gives one count per second, a flux-density
     * factor per count per second, and the brightest and dimmest magnitudes of its non-linearity
     * correction range: NUV 11.8 to 14.875, FUV 12.6 to 14.332. other() pairs the two bands for
     * fallback.
     */
    public static enum UvMag {
        NUV (20.08, Math.pow(10, -16) * 2.1, 11.8, 14.875) {
            @Override
            public Double getMag(BotGalexResult result) {
                return result.getNuv();
            }
            @Override
            public UvMag other() {
                return FUV;
            }
            @Override
            public double getMag(BrightObjectTarget iTarget) {
                return iTarget.getNuvMagDouble();
            }
            @Override
            void correctMagInternal(BrightObjectTarget iTarget) {
                // Quadratic in the distance from the dimmest limit; getMag is read twice before
                // the setter, so both reads see the uncorrected value. Example: NUV 13.875 gives x
                // = -1 and 13.875 - 0.02211 - 0.09026 = 13.76263; at 14.875 x is 0 and the
                // magnitude is unchanged.
                double lNuvx = getMag(iTarget) - fDimmestToCorrectLimit;
                double lNewMag = getMag(iTarget) + (0.022110 * lNuvx) - (0.090260 * lNuvx * lNuvx);
                iTarget.setNuvMagDouble(lNewMag);
            }
        },
        FUV (18.82, Math.pow(10, -15) * 1.4, 12.6, 14.332) {
            @Override
            public Double getMag(BotGalexResult result) {
                return result.getFuv();
            }
            @Override
            public UvMag other() {
                return NUV;
            }
            @Override
            public double getMag(BrightObjectTarget iTarget) {
                return iTarget.getFuvMagDouble();
            }
            @Override
            void correctMagInternal(BrightObjectTarget iTarget) {
                // Cubic form for FUV. Example: 13.332 gives x = -1 and 13.332 - 0.550340 +
                // 0.648884 - 0.386545 = 13.043999; at the dimmest limit 14.332 the magnitude is
                // unchanged.
                double lFuvx = getMag(iTarget) - fDimmestToCorrectLimit;
                double lNewMag = getMag(iTarget) + 0.550340 * lFuvx + 0.648884 * lFuvx * lFuvx + 0.386545 * lFuvx * lFuvx * lFuvx;
                iTarget.setFuvMagDouble(lNewMag);
            }
        };

        private final Double fMagOffSet;
        private final Double fCpsPerLambda;
        final double fBrightestToCorrectLimit;
        final double fDimmestToCorrectLimit;

        UvMag(Double iMagOffSet, Double iCpsPerLambda, double iMaxCorrect, double iDimmestToCorrect) {
            fMagOffSet = iMagOffSet;
            fCpsPerLambda = iCpsPerLambda;
            fBrightestToCorrectLimit = iMaxCorrect;
            fDimmestToCorrectLimit = iDimmestToCorrect;
        }

        public abstract Double getMag(BotGalexResult result);

        public abstract UvMag other();

        /**
         * This method corrects the magnitude in the given target for galex non-linearity based on {@link UvMag#correctTargetMagsForGalexNonLinearity(BrightObjectTarget)}.
         */
        abstract void correctMagInternal(BrightObjectTarget iTarget);

        /**
         * Counts per second are 10^((mag - offset) / -2.5), then scaled by the band's factor.
         * Example: NUV at 17.58 gives (17.58 - 20.08) / -2.5 = 1, so 10 counts per second and a
         * flux density of 2.1e-15. An invalid magnitude gives NaN.
         */
        public Double calculateFLambda(BotGalexResult iResult) {
            Double lMag = getMag(iResult);
            if (!BotGalexResult.isValidMagnitude(lMag)) {
                return Double.NaN;
            } else {
                Double lCountsPerSecond = Math.pow(10, (lMag - fMagOffSet) / -2.5);
                return lCountsPerSecond * fCpsPerLambda;
            }
        }

        public abstract double getMag(BrightObjectTarget iTarget);

        public boolean hasValidMag(BrightObjectTarget iTarget) {
            return BotGalexResult.isValidMagnitude(getMag(iTarget));
        }

        public static UvMag getPreferredMag(HstExposureDescription iExp) {
            return getPreferredMag(iExp == null ? null : iExp.getDetector());
        }

        /**
         * Matching is case-insensitive and checked in this order, so a detector string containing
         * both "fuv" and "nuv" maps to FUV; a null or unmatched detector gives null.
         */
        public static UvMag getPreferredMag(String iDetector) {
            if (iDetector == null) {
                return null;
            }
            if (iDetector.toLowerCase().contains("sbc")) {  // SBC
                return FUV;
            } else if (iDetector.toLowerCase().contains("fuv")) {  // FUV
                return FUV;
            } else if (iDetector.toLowerCase().contains("nuv")) {  // NUV
                return NUV;
            } else {
                return null;
            }
        }

        /**
        * This function changes the magnitude in iTarget to account for the non-linearity of galex with bright objects.
        * @return Whether the magnitude was maxed out at its bright limit.
        */
        public boolean correctTargetMagsForGalexNonLinearity(BrightObjectTarget target) {
            // Magnitudes fainter than the dimmest limit are left alone; ones brighter than the
            // brightest limit are also left unchanged but reported as maxed out; only those in
            // between, both limits included, are corrected in place on the given target, which is
            // the caller's object.
            if (fDimmestToCorrectLimit < getMag(target)) {
                return false;
            } else if (fBrightestToCorrectLimit > getMag(target)) {
                return true;
            } else {
                correctMagInternal(target);
                return false;
            }
        }
    }

    @Override
    public String getDateResult() {
        return fDate;
    }

    /**
     * Combines every field except fDate, matching equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fAperture == null) ? 0 : fAperture.hashCode());
        result = prime * result + ((fConcern == null) ? 0 : fConcern.hashCode());
        result = prime * result + ((fDec == null) ? 0 : fDec.hashCode());
        result = prime * result + ((fDetector == null) ? 0 : fDetector.hashCode());
        result = prime * result + ((fObjectId == null) ? 0 : fObjectId.hashCode());
        result = prime * result + ((fParams == null) ? 0 : fParams.hashCode());
        result = prime * result + ((fRa == null) ? 0 : fRa.hashCode());
        result = prime * result + ((fReason == null) ? 0 : fReason.hashCode());
        result = prime * result + ((fSignal == null) ? 0 : fSignal.hashCode());
        result = prime * result + ((fTarget == null) ? 0 : fTarget.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BotGalexResult other = (BotGalexResult) obj;
        if (fAperture == null) {
            if (other.fAperture != null) {
                return false;
            }
        } else if (!fAperture.equals(other.fAperture)) {
            return false;
        }
        if (fConcern != other.fConcern) {
            return false;
        }
        if (fDec == null) {
            if (other.fDec != null) {
                return false;
            }
        } else if (!fDec.equals(other.fDec)) {
            return false;
        }
        if (fDetector == null) {
            if (other.fDetector != null) {
                return false;
            }
        } else if (!fDetector.equals(other.fDetector)) {
            return false;
        }
        if (fObjectId == null) {
            if (other.fObjectId != null) {
                return false;
            }
        } else if (!fObjectId.equals(other.fObjectId)) {
            return false;
        }
        if (fParams == null) {
            if (other.fParams != null) {
                return false;
            }
        } else if (!fParams.equals(other.fParams)) {
            return false;
        }
        if (fRa == null) {
            if (other.fRa != null) {
                return false;
            }
        } else if (!fRa.equals(other.fRa)) {
            return false;
        }
        if (fReason == null) {
            if (other.fReason != null) {
                return false;
            }
        } else if (!fReason.equals(other.fReason)) {
            return false;
        }
        if (fSignal == null) {
            if (other.fSignal != null) {
                return false;
            }
        } else if (!fSignal.equals(other.fSignal)) {
            return false;
        }
        if (fTarget == null) {
            if (other.fTarget != null) {
                return false;
            }
        } else if (!fTarget.equals(other.fTarget)) {
            return false;
        }
        return true;
    }

}
