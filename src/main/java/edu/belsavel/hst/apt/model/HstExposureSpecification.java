/*
 * Models one exposure of an HST visit: its number, target, instrument configuration, operating
 * mode, aperture, spectral element, exposure time and iterations, plus a child that holds optional
 * parameters. A CoSI constraint adds or removes HstExposureCopy children as the iteration count
 * changes, and those copies carry the orbit planner's per-iteration results. The class answers the
 * orbit planner's exposure interface itself, with most of that interface unset. It hands the
 * Bright Object Tool a separate inner view that reads the same fields and stores its processed
 * mark as tool data. The owning proposal supplies the targets the exposure may select.
 */
package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.model.Target;
import edu.belsavel.apt.model.toolinterfaces.XYOffsetObjectModel;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureSpecification;
import edu.belsavel.apt.model.toolinterfaces.bot.BotTarget;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureCopy;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpInstrumentParameters;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTarget;
import edu.belsavel.orbitplanner.OpToolDataString;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.utilities.moss.MossPosition;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * An HST exposure of a visit: which target, with which instrument configuration, mode, aperture
 * and spectral element, for how long and how many times. Each iteration is an
 * {@link HstExposureCopy} child, kept in step with the number of iterations.
 */
public class HstExposureSpecification extends AbstractTinaDocumentElement implements OpExposureSpecification {

    /**
     * Property names of the fields below, which other classes use as keys; HstSpikeVisit, for
     * instance, reports TARGET as its targets' property name.
     */
    public static final String NUMBER = "Number";
    public static final String TARGET = "Target";
    public static final String CONFIG = "Config";
    public static final String OPMODE = "Opmode";
    public static final String APERTURE = "Aperture";
    public static final String SPECTRAL_ELEMENT = "Spectral Element";
    public static final String EXPOSURE_TIME = "Exposure Time (Secs)";
    public static final String ITERATIONS = "Number of Iterations";

    /** The instrument configurations HST offers. */
    private static final List<String> CONFIGS = List.of("ACS/WFC", "ACS/SBC", "COS/FUV", "COS/NUV", "FGS", "STIS/CCD",
            "STIS/FUV-MAMA", "STIS/NUV-MAMA", "WFC3/UVIS", "WFC3/IR");

    /**
     * Required text; toString shows "?" while it is unset.
     */
    private final TinaCosiStringField fNumber = new TinaCosiStringField(this, NUMBER, true);
    /** A target of the proposal, saved by its name; the proposal keeps the legal values. */
    private final CosiConstrainedSelection<Target> fTarget = CosiConstrainedSelection.<Target>builder(this, TARGET, true)
            .setUIdGenerator(Target::getName)
            .build();
    /**
     * Required, and only the ten configurations in CONFIGS are legal.
     */
    private final CosiConstrainedSelection<String> fConfig = CosiConstrainedSelection.<String>builder(this, CONFIG, true)
            .setLegalValues(CONFIGS)
            .build();
    /**
     * Mode, aperture and spectral element are free text, and each is required.
     */
    private final TinaCosiStringField fOpmode = new TinaCosiStringField(this, OPMODE, true);
    private final TinaCosiStringField fAperture = new TinaCosiStringField(this, APERTURE, true);
    private final TinaCosiStringField fSpectralElement = new TinaCosiStringField(this, SPECTRAL_ELEMENT, true);
    /**
     * Seconds, at least 0, with no upper bound.
     */
    private final CosiConstrainedDouble fExposureTime = new CosiConstrainedDouble(this, EXPOSURE_TIME, true, 0.0, null);
    /**
     * At least 1, with no upper bound.
     */
    private final CosiConstrainedInt fIterations = new CosiConstrainedInt(this, ITERATIONS, true, 1, null);
    /**
     * Added as a child in the constructor; the orbit planner and the Bot view both read parameters
     * from it.
     */
    private final HstOptionalParameters fOptionalParameters = new HstOptionalParameters();

    public HstExposureSpecification() {
        // A new exposure starts with one iteration, from which updateCopies derives one copy.
        fIterations.set(1);
        setProperties(fNumber, fTarget, fConfig, fOpmode, fAperture, fSpectralElement, fExposureTime, fIterations);
        // The optional parameters become a child element, and completeInitialization runs last,
        // once all fields and children are in place.
        add(fOptionalParameters, true);
        Cosi.completeInitialization(this, HstExposureSpecification.class);
    }

    @Override
    public String getTypeName() {
        return "Exposure";
    }

    public String getNumber() {
        return fNumber.get();
    }

    public void setNumber(String iNumber) {
        fNumber.set(iNumber);
    }

    public Target getTarget() {
        return fTarget.get();
    }

    /** Called by the proposal with its targets, the values the target may take. */
    void setLegalTargets(List<Target> iTargets) {
        // Replaces the selection's legal values with the proposal's current targets; the field
        // saves the chosen target by its name.
        fTarget.setLegalValues(iTargets);
    }

    public String getConfig() {
        return fConfig.get();
    }

    public String getOpmode() {
        return fOpmode.get();
    }

    public String getAperture() {
        return fAperture.get();
    }

    public String getSpectralElement() {
        return fSpectralElement.get();
    }

    /**
     * Keeps one copy per iteration, numbered from 1: added copies go at the end, and the last
     * ones go when the number drops. No number gives no copies.
     */
    @CosiConstraint
    private void updateCopies() {
        Integer lIterations = fIterations.get();
        // Null iterations give 0 wanted copies, and a negative value is raised to 0.
        int lWanted = (lIterations == null) ? 0 : Math.max(lIterations, 0);
        List<HstExposureCopy> lCopies = getChildren(HstExposureCopy.class);
        // New copies are numbered upward from the current count, so 2 copies and 4 iterations add
        // copies 3 and 4; this relies on the existing copies being numbered 1 to the current
        // count.
        for (int i = lCopies.size(); i < lWanted; i++) {
            add(new HstExposureCopy(i + 1));
        }
        // Removes from the end downward, so 3 copies and 1 iteration remove copy 3 and then copy
        // 2; at most one of the two loops does any work.
        for (int i = lCopies.size() - 1; i >= lWanted; i--) {
            remove(lCopies.get(i));
        }
    }

    /** "Visit 01/Exp 2"; without a visit "Exposure 2". */
    @Override
    public String toString() {
        String lNumber = fNumber.isSpecified() ? fNumber.get() : "?";
        HstVisitSpecification lVisit = getFirstAncestor(HstVisitSpecification.class);
        // Number "2" in a visit shown as "Visit 01" gives "Visit 01/Exp 2"; outside a visit, an
        // unset number gives "Exposure ?".
        return (lVisit == null) ? getTypeName() + " " + lNumber : lVisit + "/Exp " + lNumber;
    }

    // OpExposureSpecification

    @Override
    public HstTime getAfterByStart() {
        // Every orbit-planner getter from here to getZeroPhase returns null, and getPureParallel
        // returns false; the exposure models none of those options.
        return null;
    }

    @Override
    public HstTime getAfterByEnd() {
        return null;
    }

    @Override
    public String getExpPCSMode() {
        return null;
    }

    @Override
    public Boolean getExpand() {
        return null;
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public String getGSAcqScenario() {
        return null;
    }

    @Override
    public String getGSPair() {
        return null;
    }

    @Override
    public Boolean getLowSky() {
        return null;
    }

    @Override
    public Double getMaxDurPercent() {
        return null;
    }

    @Override
    public HstTime getMaxDurTime() {
        return null;
    }

    @Override
    public Double getMinDurPercent() {
        return null;
    }

    @Override
    public HstTime getMinDurTime() {
        return null;
    }

    @Override
    public Boolean getNewAlignment() {
        return null;
    }

    @Override
    public Boolean getNewObset() {
        return null;
    }

    @Override
    public Boolean getNewObsetFullAcq() {
        return null;
    }

    @Override
    public String getObsetID() {
        return null;
    }

    @Override
    public XYOffsetObjectModel getOpPosTarg() {
        return null;
    }

    @Override
    public String[][] getOpQasistates() {
        return null;
    }

    @Override
    public String[][] getOpQelogsheet() {
        return null;
    }

    @Override
    public String[][] getOpQesiparms() {
        return null;
    }

    @Override
    public OpExposureSpecification getOpSamePosAs() {
        return null;
    }

    @Override
    public HstTime getPeriod() {
        return null;
    }

    @Override
    public Double getPhaseStart() {
        return null;
    }

    @Override
    public Double getPhaseEnd() {
        return null;
    }

    @Override
    public boolean getPureParallel() {
        return false;
    }

    @Override
    public Boolean getRealtimeAnalysis() {
        return null;
    }

    @Override
    public String getRequiresEphemerisCorrection() {
        return null;
    }

    @Override
    public Boolean getRequiresUplink() {
        return null;
    }

    @Override
    public String getSAAContour() {
        return null;
    }

    @Override
    public String getSCInstruct() {
        return null;
    }

    @Override
    public String getSaveOffset() {
        return null;
    }

    /**
     * Null here, while each copy's getScanDirection returns "".
     */
    @Override
    public String getScanDirection() {
        return null;
    }

    @Override
    public Integer getScanNumLines() {
        return null;
    }

    @Override
    public Double getScanOrient() {
        return null;
    }

    @Override
    public Double getScanRate() {
        return null;
    }

    @Override
    public Double getScanWidth() {
        return null;
    }

    @Override
    public Boolean getShadow() {
        return null;
    }

    @Override
    public Boolean getSpecCom() {
        return null;
    }

    @Override
    public String getUseOffset() {
        return null;
    }

    @Override
    public Double getZeroPhase() {
        return null;
    }

    /**
     * Fixed labels the orbit planner uses to name each of those options; they are not the names of
     * this exposure's fields.
     */
    @Override
    public String getAfterByStartPropertyName() {
        return "AfterByStart";
    }

    @Override
    public String getAfterByEndPropertyName() {
        return "AfterByEnd";
    }

    @Override
    public String getExpPCSModePropertyName() {
        return "ExpPCSMode";
    }

    @Override
    public String getExpandPropertyName() {
        return "Expand";
    }

    @Override
    public String getFormatPropertyName() {
        return "Format";
    }

    @Override
    public String getGSAcqScenarioPropertyName() {
        return "GSAcqScenario";
    }

    @Override
    public String getGSPairPropertyName() {
        return "GSPair";
    }

    @Override
    public String getLowSkyPropertyName() {
        return "LowSky";
    }

    @Override
    public String getMaxDurPercentPropertyName() {
        return "MaxDurPercent";
    }

    @Override
    public String getMaxDurTimePropertyName() {
        return "MaxDurTime";
    }

    @Override
    public String getMinDurPercentPropertyName() {
        return "MinDurPercent";
    }

    @Override
    public String getMinDurTimePropertyName() {
        return "MinDurTime";
    }

    @Override
    public String getNewAlignmentPropertyName() {
        return "NewAlignment";
    }

    @Override
    public String getNewObsetPropertyName() {
        return "NewObset";
    }

    @Override
    public String getNewObsetFullAcqPropertyName() {
        return "NewObsetFullAcq";
    }

    @Override
    public String getObsetIDPropertyName() {
        return "ObsetID";
    }

    @Override
    public String getPosTargPropertyName() {
        return "PosTarg";
    }

    @Override
    public String getQasistatesPropertyName() {
        return "Qasistates";
    }

    @Override
    public String getQelogsheetPropertyName() {
        return "Qelogsheet";
    }

    @Override
    public String getQesiparmPropertyName() {
        return "Qesiparm";
    }

    @Override
    public String getSamePosAsPropertyName() {
        return "SamePosAs";
    }

    @Override
    public String getPeriodPropertyName() {
        return "Period";
    }

    @Override
    public String getPhaseStartPropertyName() {
        return "PhaseStart";
    }

    @Override
    public String getPhaseEndPropertyName() {
        return "PhaseEnd";
    }

    @Override
    public String getPureParallelPropertyName() {
        return "PureParallel";
    }

    @Override
    public String getProposalPureParallelPropertyName() {
        return "ProposalPureParallel";
    }

    @Override
    public String getRealtimeAnalysisPropertyName() {
        return "RealtimeAnalysis";
    }

    @Override
    public String getRequiresEphemerisCorrectionPropertyName() {
        return "RequiresEphemerisCorrection";
    }

    @Override
    public String getRequiresUplinkPropertyName() {
        return "RequiresUplink";
    }

    @Override
    public String getSAAContourPropertyName() {
        return "SAAContour";
    }

    @Override
    public String getSCInstructPropertyName() {
        return "SCInstruct";
    }

    @Override
    public String getSaveOffsetPropertyName() {
        return "SaveOffset";
    }

    @Override
    public String getSpatialScanPropertyName() {
        return "SpatialScan";
    }

    @Override
    public String getSpatialScanDirectionPropertyName() {
        return "SpatialScanDirection";
    }

    @Override
    public String getSpatialScanLineSepPropertyName() {
        return "SpatialScanLineSep";
    }

    @Override
    public String getSpatialScanNumLinesPropertyName() {
        return "SpatialScanNumLines";
    }

    @Override
    public String getSpatialScanOrientPropertyName() {
        return "SpatialScanOrient";
    }

    @Override
    public String getSpatialScanRatePropertyName() {
        return "SpatialScanRate";
    }

    @Override
    public String getShadowPropertyName() {
        return "Shadow";
    }

    @Override
    public String getSpecComPropertyName() {
        return "SpecCom";
    }

    @Override
    public String getUseOffsetPropertyName() {
        return "UseOffset";
    }

    @Override
    public String getZeroPhasePropertyName() {
        return "ZeroPhase";
    }

    @Override
    public OpInstrumentParameters getOpOptionalParameterContainer() {
        // The same child that the Bot view reads from.
        return fOptionalParameters;
    }

    @Override
    public OpExposureCopy getOpSubexposure(int iSplitNum, int iCopyNum, int iPrimaryPatternPos, int iSecondaryPatternPos) {
        for (HstExposureCopy lCopy : getChildren(HstExposureCopy.class)) {
            // Matches on the copy number only and ignores the split and pattern positions; a copy
            // number below 1 is treated as 1.
            if (lCopy.getCopyNumber() != null && lCopy.getCopyNumber() == Math.max(iCopyNum, 1)) {
                return lCopy;
            }
        }
        // Null when no such copy exists, for example copy 3 of an exposure with 2 iterations.
        return null;
    }

    @Override
    public String getActualDurationsNotAllowedReason() {
        return null;
    }

    @Override
    public OpTarget getOpTarget() {
        // Null unless the selected target also implements OpTarget; an unset target also gives
        // null.
        return (getTarget() instanceof OpTarget lTarget) ? lTarget : null;
    }

    @Override
    public Double getExposureTime() {
        // Returned as stored, null when unset; HstSpikeVisit counts null as 0 seconds.
        return fExposureTime.get();
    }

    @Override
    public Integer getNumberOfIterations() {
        // Null when unset. updateCopies then keeps no copies, while HstSpikeVisit counts it as 1
        // iteration.
        return fIterations.get();
    }

    // Bright Object Tool

    /** Tool-data key of the mark that the BOT processed the exposure, saved with it. */
    private static final String BOT_PROCESSED = "BotProcessed";

    /**
     * One view per exposure, created with it, so the Bot's current position persists between
     * calls.
     */
    private final BotExposure fBotExposure = new BotExposure();

    /**
     * The exposure as the Bright Object Tool sees it (a view of this exposure: its exposure time is
     * an HstTime where the orbit planner's is a Double).
     */
    public BotExposureSpecification getBotExposureSpecification() {
        // Returns the same view object each time.
        return fBotExposure;
    }

    private final class BotExposure implements BotExposureSpecification {

        /**
         * Volatile, so a position set on one thread is seen by the next read on another; null
         * until the Bot sets one.
         */
        private volatile MossPosition fCurrentPosition = null;

        @Override
        public <T> List<T> getChildren(Class<T> iClass) {
            // Children of the enclosing exposure, so the HstExposureCopy elements are reachable
            // through the view.
            return HstExposureSpecification.this.getChildren(iClass);
        }

        @Override
        public String getNumber() {
            return HstExposureSpecification.this.getNumber();
        }

        @Override
        public String getVisitNumber() {
            // Number of the enclosing exposure's nearest visit; null outside a visit.
            HstVisitSpecification lVisit = getFirstAncestor(HstVisitSpecification.class);
            return (lVisit == null) ? null : lVisit.getNumber();
        }

        @Override
        public String getConfig() {
            return HstExposureSpecification.this.getConfig();
        }

        @Override
        public String getOpmode() {
            return HstExposureSpecification.this.getOpmode();
        }

        @Override
        public String getAperture() {
            return HstExposureSpecification.this.getAperture();
        }

        @Override
        public String getSpectralElement() {
            return HstExposureSpecification.this.getSpectralElement();
        }

        @Override
        public String getSpectralElement2() {
            // The second spectral element and the wavelength are not modelled.
            return null;
        }

        @Override
        public String getWavelength() {
            return null;
        }

        @Override
        public BotTarget getBotTarget() {
            // Null unless the target implements BotTarget.
            return (getTarget() instanceof BotTarget lTarget) ? lTarget : null;
        }

        @Override
        public HstTime getExposureTime() {
            Double lSeconds = HstExposureSpecification.this.getExposureTime();
            // The same seconds as the orbit planner's Double, wrapped as a Time in "Secs"; null
            // when unset.
            return (lSeconds == null) ? null : new Time(lSeconds, "Secs");
        }

        @Override
        public HstTime getMultiAccumExposureTime() {
            // Looks up by config, aperture and the SAMP_SEQ and NSAMP optional parameters as text.
            // Objects.toString with a null default passes null for a missing parameter rather than
            // the text "null".
            return MultiAccumLookup.getExposureTime(getConfig(), getAperture(),
                    Objects.toString(fOptionalParameters.getNamedProperty(HstOptionalParameters.SAMP_SEQ), null),
                    Objects.toString(fOptionalParameters.getNamedProperty(HstOptionalParameters.NSAMP), null));
        }

        @Override
        public int getNumberOfSplits() {
            // Exposures are not split here, matching the copies' null split number.
            return 1;
        }

        @Override
        public Object getOptionalParameterByName(String iName) {
            return fOptionalParameters.getNamedProperty(iName);
        }

        @Override
        public boolean isSpatialScan() {
            return false;
        }

        @Override
        public boolean isPrimaryParallel() {
            return false;
        }

        @Override
        public List<BotExposureSpecification> getParallelExposures() {
            // No parallels, in line with isPrimaryParallel being false.
            return List.of();
        }

        @Override
        public List<MossPosition> getEphemeris() {
            // An empty list, not null, for targets other than solar system ones.
            return (getTarget() instanceof HstSolarSystemTarget lTarget) ? lTarget.getEphemeris() : List.of();
        }

        @Override
        public MossPosition getCurrentPosition() {
            return fCurrentPosition;
        }

        @Override
        public void setCurrentPosition(MossPosition iPosition) {
            fCurrentPosition = iPosition;
        }

        @Override
        public void setProccessedUsingBot(boolean iProcessed) {
            // Stores a marker string under BOT_PROCESSED as tool data, so the mark is saved with
            // the exposure; false puts null in its place.
            putToolData(BOT_PROCESSED, iProcessed ? new OpToolDataString("true") : null);
        }

        @Override
        public boolean wasProcessedUsingBot() {
            // Tests only whether some value is stored, not what the value says.
            return getToolData(BOT_PROCESSED) != null;
        }

        @Override
        public String toString() {
            // Shows as the exposure itself, for example "Visit 01/Exp 2".
            return HstExposureSpecification.this.toString();
        }
    }
}
