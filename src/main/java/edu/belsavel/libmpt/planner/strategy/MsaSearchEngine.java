/*
 * Plans MSA configurations by searching candidate fields, then builds the plan. search sets the
 * plan angle, calls setUp, keeps the wavelength-compatible primaries and fillers and builds the
 * fields for the pointing mode. It then runs one or more trials of chooseFields, each assessing
 * every field through assess, place and FieldConfiguration.fit and picking a guide-star field per
 * target set. The instance state set by setUp (slitlet, sweet spot, limits, shutter states,
 * stuck-open slitlets, overlap keys) is shared by all these steps. The trial with the heaviest
 * primary total, then filler total, goes to buildPlan.
 */
package edu.belsavel.libmpt.planner.strategy;

import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.MsaCoords;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.ArrayConfiguration;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.Request;
import edu.belsavel.libmpt.planner.rules.ConcretePlanRule;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.libmpt.planner.specification.CandidateSpecification;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.PointingSpecification;
import edu.belsavel.libmpt.planner.specification.SearchGridSpecification;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.libmpt.planner.specification.SlitSearchSpecification;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.siaf.SiafEntry;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The planner: a plain search over candidate fields. A field is a set of pointings (the dither
 * points around a grid position, the fixed pointings, or the dither points on a slit source), one
 * configuration each. For every target set the search assesses each field: primaries by weight,
 * then fillers, each opens a slitlet around its shutter when the shutters are usable and unmasked,
 * the source sits in the sweet spot, its wavelengths reach the detector and no open slitlet's
 * spectrum overlaps. The best field (heaviest primaries, then fillers) with guide stars becomes the
 * next target set's configurations; its sources are then taken out of the pools.
 */
public class MsaSearchEngine {

    /**
     * Supplies the specification and instrument, plus what the search consults: candidate sets,
     * wavelength checks, masks, guide stars and debugging options.
     */
    private final ConcretePlanRule fRule;
    private final PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> fSpec;
    private final InstrumentModel fInstrument;
    /**
     * Set at the start of search and used for every sky-to-MSA projection afterwards.
     */
    private Angle fApa;
    private MSA_SLITLET fSlitlet;
    private MsaSweetSpot fSweetSpot;
    /**
     * Null means slitlets with overlapping rows conflict at any column distance.
     */
    private Integer fMultiplexLimit;
    private boolean fUseWeights;
    /**
     * False makes setUp add a single-row slitlet for each stuck-open shutter, and every
     * configuration then starts with these slitlets.
     */
    private boolean fAllowStuckOpen;
    private boolean fAllowMultiSourceShutters;
    /** Monte-Carlo shuffles of the candidate order; 0 searches once in weight order. */
    private int fShuffles;
    /** Whether any field assessed so far held a primary. */
    private boolean fPlaced;
    /**
     * The current shutter states from the PRD manager. They decide which shutters may open, and
     * each planned configuration is copied from them.
     */
    private Configuration fMsaState;
    /**
     * Slitlets with no shutter list, one per stuck-open shutter. New slitlets are checked against
     * them for conflicts, but they open nothing in the plan.
     */
    private final List<Slitlet> fStuckOpen = new ArrayList<>();
    /** Spectral overlap offsets (column, row) between two open shutters that conflict. */
    private final Set<Long> fOverlaps = new HashSet<>();
    /**
     * The largest absolute row offset among the overlap keys. It stays -1 without an overlap map,
     * so conflicts() returns early whenever the rows are apart.
     */
    private int fOverlapRows = -1;
    /**
     * Caches one Request per source so that wavelength checks reuse it; a source that already is a
     * Request maps to itself.
     */
    private final Map<Source, Request> fRequests = new HashMap<>();

    /**
     * Only the rule, specification and instrument are read here; everything else is set per search
     * in setUp.
     */
    public MsaSearchEngine(ConcretePlanRule iRule) {
        fRule = iRule;
        fSpec = iRule.getSpecification();
        fInstrument = iRule.getInstrument();
    }

    /**
     * iName only becomes the strategy's toString label.
     */
    public static FieldAssesmentStrategy createStrategy(InstrumentModel iInstrument, String iName) {
        return new FieldAssesmentStrategy(iInstrument, iName);
    }

    /**
     * Runs the search and builds the plan. Empty when canceled; when the specification lacks a
     * primary candidate set or plan angle, or no field could be chosen, an IllegalStateException
     * gives the reason.
     */
    public Optional<Plan> search(ProgressReporter iReporter) {
        // The start time for the timing line written into the plan.
        long lStart = System.currentTimeMillis();
        try {
            CandidateSpecification lCandidates = fSpec.getCandidates();
            // With no candidate specification the primary set stays empty, so the check below
            // throws.
            Optional<SourceCatalog> lPrimarySet = lCandidates == null ? Optional.empty()
                    : fRule.findCandidateSet(lCandidates.getCatalog(), lCandidates.getPrimaries());
            fApa = fSpec.getPlanAngle();
            // Thrown inside the try block, so iReporter.done() still runs.
            if (lPrimarySet.isEmpty() || fApa == null) {
                throw new IllegalStateException("No primary candidate set or plan angle: nothing to plan");
            }
            setUp();

            // compatible() puts the primaries heaviest first, then by id, and trial 0 searches in
            // that order.
            List<Source> lPrimaries = compatible(lPrimarySet.get().getCandidates(), true);
            List<Source> lFillers = lCandidates.getFillers() == null ? new ArrayList<>()
                    : fRule.findCandidateSet(lCandidates.getCatalog(), lCandidates.getFillers())
                            .map(c -> compatible(c.getCandidates(), false)).orElse(new ArrayList<>());
            // A source in both sets is planned only as a primary.
            lFillers.removeAll(lPrimaries);

            PointingSpecification lPointing = fSpec.getPointingSpecification();
            // There is always at least one offset, so each field built from a base pointing has
            // one pointing per offset.
            List<Point2D.Double> lDithers = ditherOffsets(lPointing);
            List<List<Coords>> lFields = new ArrayList<>();
            // Returns 0 in grid search when there are no primaries and no complete search area; no
            // target set runs then, and the empty result throws below.
            int lTargetSets = fieldsAndTargetSets(lPointing, lDithers, lPrimaries, lFields, lCandidates);
            // In MOS + Fixed Slit, target set N is tied to field N.
            boolean lOneFieldPerSet = lPointing != null && lPointing.getPointingMode() == PointingSpecification.PointingMode.MOS_FS;

            // The first trial searches the candidates in their plain order; with Monte-Carlo on,
            // each shuffle searches them in another order and the result with the heaviest
            // primaries (then fillers) is kept; with weights, only sources of equal weight change
            // places.
            Random lRandom = new Random(0);
            List<FieldResult> lChosen = null;
            double[] lBestScore = null;
            // Trial 0 is never shuffled, so fShuffles 0 gives exactly one trial.
            int lTrials = 1 + fShuffles;
            for (int lTrial = 0; lTrial < lTrials; ++lTrial) {
                // Fresh copies for each trial, because chooseFields removes the placed sources
                // from the lists it is given.
                List<Source> lOrderedPrimaries = new ArrayList<>(lPrimaries);
                List<Source> lOrderedFillers = new ArrayList<>(lFillers);
                if (lTrial > 0) {
                    shuffle(lOrderedPrimaries, lRandom);
                    shuffle(lOrderedFillers, lRandom);
                }
                List<FieldResult> lResult = chooseFields(lOrderedPrimaries, lOrderedFillers, lFields, lTargetSets, lOneFieldPerSet,
                        lPointing, iReporter, lTrial, lTrials);
                // Null means the user canceled during assessment.
                if (lResult == null) {
                    return Optional.empty();
                }
                // The total primary and filler scores over the chosen fields. For example {12, 3}
                // beats {12, 2} but loses to {13, 0}.
                double[] lScore = {lResult.stream().mapToDouble(FieldResult::primaryScore).sum(),
                        lResult.stream().mapToDouble(FieldResult::fillerScore).sum()};
                // The strict comparisons keep the earlier trial on a tie, so the unshuffled order
                // wins any tie.
                if (lBestScore == null || lScore[0] > lBestScore[0] || lScore[0] == lBestScore[0] && lScore[1] > lBestScore[1]) {
                    lChosen = lResult;
                    lBestScore = lScore;
                }
            }
            // lChosen is set by trial 0, because lTrials is at least 1. fPlaced tells "no primary
            // fits anywhere" apart from "fields held primaries but lacked guide stars".
            if (lChosen.isEmpty()) {
                throw new IllegalStateException(fPlaced ? "No field that holds primaries has guide stars" : "No primary source could be placed in any field");
            }
            Plan lPlan = buildPlan(lChosen, lPrimarySet.get(), lPointing);
            // lFields.size() counts candidate fields, not assessments; in grid and fixed modes
            // every target set reassesses all of them.
            lPlan.setTimingInfo(String.format("Searched %d fields for %d target sets%s in %.1f s", lFields.size(), lChosen.size(),
                    fShuffles > 0 ? " in " + fShuffles + " shuffled candidate orders" : "", (System.currentTimeMillis() - lStart) / 1000.0));
            return Optional.of(lPlan);
        } finally {
            // Runs on success, on cancel and on exception alike.
            iReporter.done();
        }
    }

    private void setUp() {
        // Reset so that the error message in search reflects this run only.
        fPlaced = false;
        MSA_SLITLET lSlitlet = fSpec.getSlitSpecification() == null ? null : fSpec.getSlitSpecification().getSlitlet();
        // A three-shutter slitlet is the default when none is given.
        fSlitlet = lSlitlet == null ? MSA_SLITLET.THREE_SHUTTER : lSlitlet;
        // MsaSweetSpot receives null when there is no slitlet specification.
        fSweetSpot = new MsaSweetSpot(fSpec.getSlitSpecification() == null ? null : fSpec.getSlitSpecification().getSweetSpot());
        GratingSpecification lGratings = fSpec.getGratingSpecification();
        fMultiplexLimit = lGratings == null ? null : lGratings.getMultiplexLimit();
        SearchParametersSpecification lParameters = fSpec.getSearchParameters();
        // Weights stay on unless the flag is explicitly FALSE, including when the search
        // parameters are null.
        fUseWeights = lParameters == null || !Boolean.FALSE.equals(lParameters.getUseWeights());
        fAllowStuckOpen = lParameters != null && Boolean.TRUE.equals(lParameters.getIgnoreStuckOpen());
        fAllowMultiSourceShutters = lParameters != null && Boolean.TRUE.equals(lParameters.getAllowMultiSourceShutters());
        // Monte-Carlo needs both the flag and a count; a count of 0 or less still gives one
        // shuffle, so 0 becomes 1.
        fShuffles = lParameters != null && Boolean.TRUE.equals(lParameters.getEnableMonteCarlo()) && lParameters.getMonteCarloShuffles() != null
                ? Math.max(1, lParameters.getMonteCarloShuffles()) : 0;
        fMsaState = JwstPrdManager.<Configuration>getInstance().getCurrentMsaShutterConfiguration();
        MsaShutterOffsetMap lOverlapMap = lParameters == null ? null : lParameters.getSpectralOverlapShutterOffsetMap();
        if (lOverlapMap != null) {
            // The specification's threshold overrides the threshold stored in the map.
            double lThreshold = lParameters.getSpectralOverlapThreshold() != null ? lParameters.getSpectralOverlapThreshold() : lOverlapMap.getThreshold();
            for (InstrumentModel.ShutterOffset lOffset : lOverlapMap.getOffsets(lThreshold)) {
                // Each offset is stored as a packed long so that conflicts() can look it up in
                // constant time.
                fOverlaps.add(overlapKey(lOffset.getDispersionOffset(), lOffset.getSpatialOffset()));
                fOverlapRows = Math.max(fOverlapRows, Math.abs(lOffset.getSpatialOffset()));
            }
        }
        if (!fAllowStuckOpen) {
            // A stuck-open shutter disperses light like an open slitlet of one shutter.
            MsaLocation.getUniverseStream()
                    .filter(l -> fMsaState.getShutterState(l) == ShutterState.STUCK_OPEN)
                    .forEach(l -> fStuckOpen.add(new Slitlet(l.dispersion(), l.row(), l.row(), List.of())));
        }
    }

    /**
     * Chooses a field for each target set in turn, taking its sources out of iPrimaries and
     * iFillers, in the order they are given; null when canceled. Trial iTrial of iTrials sets the
     * progress.
     */
    private List<FieldResult> chooseFields(List<Source> iPrimaries, List<Source> iFillers, List<List<Coords>> iFields, int iTargetSets,
            boolean iOneFieldPerSet, PointingSpecification iPointing, ProgressReporter iReporter, int iTrial, int iTrials) {
        List<FieldResult> lChosen = new ArrayList<>();
        // MOS+FS plans one target set per slit source, on its own field, even with no primary
        // left for the MSA; the other modes stop when the primaries run out.
        for (int lSet = 0; lSet < iTargetSets && (iOneFieldPerSet || !iPrimaries.isEmpty()); ++lSet) {
            // In MOS + Fixed Slit, target set lSet may only use the field at the same index.
            List<List<Coords>> lCandidateFields = iOneFieldPerSet ? List.of(iFields.get(lSet)) : iFields;
            iReporter.setMessage(String.format("Target set %d of %d: assessing %d fields", lSet + 1, iTargetSets, lCandidateFields.size()));
            List<FieldResult> lResults = new ArrayList<>();
            for (List<Coords> lField : lCandidateFields) {
                // Cancellation is checked before each field; a cancel returns null and discards
                // the sets already chosen.
                if (iReporter.isCanceled()) {
                    return null;
                }
                lResults.add(assess(lField, iPrimaries, iFillers, iPointing));
                // The fraction of all work done. For example, trial 1 of 2, set 0 of 4 and 5 of 10
                // fields done give (1 + (0 + 0.5) / 4) / 2 = 0.5625.
                iReporter.setCurrentProgress((iTrial + (lSet + (double) lResults.size() / lCandidateFields.size()) / iTargetSets) / iTrials);
            }
            // Saved before sorting, so the CSV rows follow the field order.
            saveHeatmap(lSet, lResults);
            // Sorts by primary score, then filler score, both descending; List.sort is stable, so
            // equal fields keep their field order.
            lResults.sort(Comparator.comparingDouble(FieldResult::primaryScore).thenComparingDouble(FieldResult::fillerScore).reversed());
            // Counts a primary placement even when that field later fails the guide-star check.
            fPlaced |= !lResults.isEmpty() && lResults.get(0).primaryScore() > 0;
            // Takes the first field in score order that has guide stars; outside MOS + Fixed Slit
            // the field must also hold at least one primary.
            FieldResult lBest = lResults.stream().filter(r -> iOneFieldPerSet || r.primaryScore() > 0).filter(this::hasGuideStars).findFirst().orElse(null);
            if (lBest == null) {
                // A MOS + Fixed Slit set with no field is skipped and the next slit source is
                // tried; in other modes the loop stops and later target sets are not planned.
                if (iOneFieldPerSet) {
                    continue;
                }
                break;
            }
            lChosen.add(lBest);
            // Removing the observed sources means the next target set only competes for what is
            // left.
            iPrimaries.removeAll(lBest.observedPrimaries());
            iFillers.removeAll(lBest.observedFillers());
        }
        return lChosen;
    }

    /** Shuffles the sources; with weights, heavier ones stay ahead (equal weights are shuffled). */
    private void shuffle(List<Source> iSources, Random iRandom) {
        Collections.shuffle(iSources, iRandom);
        if (fUseWeights) {
            // List.sort is stable, so sources of equal weight keep their shuffled order while
            // heavier ones move ahead.
            iSources.sort(Comparator.comparingLong(Source::getWeight).reversed());
        }
    }

    /**
     * The candidates whose chosen wavelength ranges the gratings cover, heaviest first (then by id).
     */
    private List<Source> compatible(Collection<? extends Source> iSources, boolean iPrimary) {
        // Only an explicit FALSE from the wavelength checker drops a source; a null answer keeps
        // it.
        return iSources.stream()
                .filter(s -> !Boolean.FALSE.equals(fRule.getWavelengthChecker().isCompatible(request(s), iPrimary)))
                .sorted(Comparator.comparingLong(Source::getWeight).reversed().thenComparingInt(Source::getId))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private Request request(Source iSource) {
        return fRequests.computeIfAbsent(iSource, s -> s instanceof Request r ? r : new Request(s));
    }

    /**
     * Dither offsets in arcseconds along the MSA axes; just the zero offset when not dithering.
     */
    private static List<Point2D.Double> ditherOffsets(PointingSpecification iPointing) {
        List<Point2D.Double> lOffsets = new ArrayList<>();
        if (iPointing != null && iPointing.getDitherType() == PointingSpecification.DitherType.FIXED && iPointing.getFixedDitherOffsets() != null) {
            for (InstrumentModel.ShutterOffset lOffset : iPointing.getFixedDitherOffsets()) {
                // The offsets are negated and scaled by the pitch. For example, an offset of (1,
                // -2) shutters becomes (-DISPERSION_PITCH, 2 × SPATIAL_PITCH) arcseconds.
                lOffsets.add(new Point2D.Double(-lOffset.getDispersionOffset() * FieldAssesmentStrategy.DISPERSION_PITCH,
                        -lOffset.getSpatialOffset() * FieldAssesmentStrategy.SPATIAL_PITCH));
            }
        }
        // This also covers FIXED dithering with an empty offset list.
        if (lOffsets.isEmpty()) {
            lOffsets.add(new Point2D.Double(0.0, 0.0));
        }
        return lOffsets;
    }

    /**
     * Fills iFields with the candidate fields of the pointing mode and returns how many target sets
     * to plan.
     */
    private int fieldsAndTargetSets(PointingSpecification iPointing, List<Point2D.Double> iDithers, List<Source> iPrimaries,
            List<List<Coords>> iFields, CandidateSpecification iCandidates) {
        // With no pointing specification, the search uses grid search.
        PointingSpecification.PointingMode lMode = iPointing == null ? PointingSpecification.PointingMode.GRID_SEARCH : iPointing.getPointingMode();
        switch (lMode) {
            case FIXED_POINTING -> {
                List<Coords> lField = new ArrayList<>();
                // All fixed pointings and their dither points form one single field, so this mode
                // plans at most one target set.
                for (Coords lFixed : iPointing.getFixedPointings() == null ? List.<Coords>of() : iPointing.getFixedPointings()) {
                    iDithers.forEach(d -> lField.add(FieldAssesmentStrategy.fromMsaFrame(lFixed, fApa, d)));
                }
                if (!lField.isEmpty()) {
                    iFields.add(lField);
                }
                return 1;
            }
            case MOS_FS -> {
                // Each slit source is put on its fixed slit's reference point; the MSA gets the rest.
                SlitSearchSpecification lSlits = fSpec.getSlitSearchSpecification();
                for (SlitSearchSpecification.SlitSourcePair lPair : lSlits == null ? List.<SlitSearchSpecification.SlitSourcePair>of() : lSlits.getSlitSourcePairs()) {
                    // A slit name the SIAF does not know falls back to the MSA origin as the slit
                    // center.
                    SiafEntry lSlit = JwstPrdManager.getInstance().getSiaf().getByName(lPair.getSlit());
                    MsaPoint lSlitCenter = lSlit == null ? new MsaPoint(0.0, 0.0) : MsaInstrumentModel.getInstance().getSlitCenter(lSlit);
                    // Moving the source by the negated slit center gives the pointing that puts
                    // the source on that point.
                    Coords lPointing = FieldAssesmentStrategy.fromMsaFrame(lPair.getCoords(), fApa,
                            new Point2D.Double(-lSlitCenter.getDispersion(), -lSlitCenter.getSpatial()));
                    iFields.add(iDithers.stream().map(d -> FieldAssesmentStrategy.fromMsaFrame(lPointing, fApa, d)).toList());
                }
                // One target set per source-slit pair.
                return iFields.size();
            }
            default -> {
                SearchGridSpecification lGrid = fSpec.getSearchGridSpecification();
                SearchArea lArea = lGrid == null ? null : lGrid.getSearchArea();
                Double lStep = lGrid == null ? null : lGrid.getSearchStepSize();
                // Without a complete search area, the grid covers the primaries' extent plus the
                // strategy's padding, measured about their mean position.
                if (lArea == null) {
                    HeatMapExtent lExtent = HeatMapExtent.calculateExtent(new LinkedHashSet<>(iPrimaries), fApa,
                            createStrategy(fInstrument, "grid").getPadding(), null);
                    if (lExtent == null) {
                        return 0;
                    }
                    lArea = new SearchArea(MsaCoords.arcsecs(lExtent.getCenter()).getCoords(), lExtent.getXLength(), lExtent.getYLength());
                }
                // Each grid pointing becomes one field made of its dither pointings.
                for (Coords lBase : lArea.getPointings(lStep == null ? 30.0 : lStep, fApa)) {
                    iFields.add(iDithers.stream().map(d -> FieldAssesmentStrategy.fromMsaFrame(lBase, fApa, d)).toList());
                }
                // With a number of configurations, integer division gives the target sets. For
                // example, 10 configurations with 3 dither points give 3 target sets (9
                // configurations); the result is always at least 1.
                Integer lConfigs = fSpec.getSearchParameters() == null ? null : fSpec.getSearchParameters().getNumberOfConfigurations();
                // With no number of configurations, target sets go on while primaries are left
                // and the last one placed some, so at most one per primary.
                return lConfigs == null ? Math.max(1, iPrimaries.size()) : Math.max(1, lConfigs / iDithers.size());
            }
        }
    }

    /**
     * Places primaries, then fillers, into one configuration per pointing of the field.
     */
    private FieldResult assess(List<Coords> iField, List<Source> iPrimaries, List<Source> iFillers, PointingSpecification iPointing) {
        // Each assessment starts fresh configurations, each holding only the stuck-open slitlets,
        // so fields never share state.
        List<FieldConfiguration> lConfigs = iField.stream().map(FieldConfiguration::new).toList();
        // How many pointings of the field must fit a source for it to count; all of them unless
        // partial completion is on.
        int lPrimaryNeeded = needed(iPointing == null ? null : iPointing.isPartiallyCompletedPrimaries(),
                iPointing == null ? null : iPointing.getMinPrimaryDitherPoints(), lConfigs.size());
        int lFillerNeeded = needed(iPointing == null ? null : iPointing.isPartiallyCompletedFillers(),
                iPointing == null ? null : iPointing.getMinFillerDitherPoints(), lConfigs.size());
        // Primaries are placed first, so fillers only get the shutters that primaries leave free.
        List<Source> lPrimaries = place(lConfigs, iPrimaries, true, lPrimaryNeeded);
        List<Source> lFillers = place(lConfigs, iFillers, false, lFillerNeeded);
        return new FieldResult(lConfigs, lPrimaries, lFillers, score(lPrimaries), score(lFillers));
    }

    /**
     * Writes each field's first pointing and scores to heatmap-N.csv in the debugging directory,
     * when one is set.
     */
    private void saveHeatmap(int iSet, List<FieldResult> iResults) {
        String lDirectory = fRule.getDebugging() == null ? null : fRule.getDebugging().getSaveHeatmapDirectory();
        if (lDirectory == null || lDirectory.isBlank()) {
            return;
        }
        // Target sets count from 1 in the file name, and an existing file is overwritten.
        try (PrintWriter lOut = new PrintWriter(Files.newBufferedWriter(Path.of(lDirectory, "heatmap-" + (iSet + 1) + ".csv")))) {
            lOut.println("ra,dec,primary_score,filler_score");
            for (FieldResult lResult : iResults) {
                Coords lPointing = lResult.configs().get(0).fPointing;
                // Locale.ROOT keeps the decimal separator a period whatever the default locale is.
                lOut.printf(Locale.ROOT, "%.7f,%.7f,%.1f,%.1f%n", lPointing.ra().inDegrees(), lPointing.dec().inDegrees(),
                        lResult.primaryScore(), lResult.fillerScore());
            }
        } catch (IOException e) {
            // An I/O failure aborts the whole search through the unchecked exception.
            throw new UncheckedIOException(e);
        }
    }

    private static int needed(Boolean iPartial, Integer iMinimum, int iPoints) {
        // For example, with 3 points: partial on and minimum 5 gives 3; minimum 0 gives 1; partial
        // off or no minimum gives 3.
        return Boolean.TRUE.equals(iPartial) && iMinimum != null ? Math.max(1, Math.min(iMinimum, iPoints)) : iPoints;
    }

    private double score(List<Source> iSources) {
        // With weights, each source adds its weight but at least 1, so a weight of 0 still scores
        // 1; without weights, each source adds 1.
        return iSources.stream().mapToDouble(s -> fUseWeights ? Math.max(1, s.getWeight()) : 1.0).sum();
    }

    /**
     * Tries the sources in list order, so earlier ones claim shutters first. A source counts once
     * at least iNeeded pointings fit it, and it is then added to every pointing that fits, not
     * just iNeeded of them.
     */
    private List<Source> place(List<FieldConfiguration> iConfigs, List<Source> iSources, boolean iPrimary, int iNeeded) {
        List<Source> lPlaced = new ArrayList<>();
        for (Source lSource : iSources) {
            List<FieldConfiguration> lFits = new ArrayList<>();
            List<Slitlet> lSlitlets = new ArrayList<>();
            for (FieldConfiguration lConfig : iConfigs) {
                // fit() checks against the slitlets that earlier sources in this loop have already
                // added.
                Slitlet lSlitlet = lConfig.fit(lSource, iPrimary);
                if (lSlitlet != null) {
                    lFits.add(lConfig);
                    lSlitlets.add(lSlitlet);
                }
            }
            // A source that fits too few pointings is added nowhere, so it leaves no slitlets
            // behind.
            if (lFits.size() >= iNeeded) {
                for (int lI = 0; lI < lFits.size(); ++lI) {
                    lFits.get(lI).add(lSlitlets.get(lI), lSource, iPrimary);
                }
                lPlaced.add(lSource);
            }
        }
        return lPlaced;
    }

    private boolean hasGuideStars(FieldResult iResult) {
        // Every pointing of the field must have guide stars; with no guide-star service, every
        // field passes.
        return iResult.configs().stream()
                .allMatch(c -> fRule.getGuideStarService() == null || fRule.getGuideStarService().hasGuideStars(new PointingAndOrient(MsaCoords.of(c.fPointing), fApa)));
    }

    private Plan buildPlan(List<FieldResult> iChosen, SourceCatalog iPrimarySet, PointingSpecification iPointing) {
        Plan lPlan = new Plan();
        lPlan.setName(fSpec.getPlanName());
        lPlan.setApa(fApa);
        // The plan refers to the candidate set's parent catalog when it has one.
        lPlan.setCatalog(iPrimarySet.getCatalog() == null ? iPrimarySet : iPrimarySet.getCatalog());
        lPlan.setPlannerSpecification(fSpec);
        List<GratingFilter> lGratings = fSpec.getGratingSpecification() == null || fSpec.getGratingSpecification().getGratings() == null
                ? List.of() : fSpec.getGratingSpecification().getGratings();
        List<Integer> lNods = nodOffsets(iPointing, fSlitlet);
        double lScore = 0.0;
        int lConfigNumber = 0;
        for (FieldResult lResult : iChosen) {
            lScore += lResult.primaryScore();
            for (FieldConfiguration lField : lResult.configs()) {
                ++lConfigNumber;
                // Each configuration copies the base shutter states and opens its slitlets'
                // shutters. Stuck-open slitlets list no shutters, so they open nothing.
                Configuration.ModifiableConfiguration lShutters = new ArrayConfiguration(fMsaState);
                lShutters.setName(String.valueOf(lConfigNumber));
                lField.fSlitlets.forEach(s -> s.shutters().forEach(idx -> lShutters.setShutterState(idx, ShutterState.OPEN)));
                // The configuration's primaries are the sources placed as primaries at this
                // pointing.
                PlannedConfiguration lConfig = new PlannedConfiguration(lShutters, lField.fDrivers, lField.fFillers, new MsaShutterConflictModel());
                Set<Source> lTargets = new LinkedHashSet<>(lField.fDrivers);
                lTargets.addAll(lField.fFillers);
                int lExposureNumber = 0;
                // With no gratings, one exposure per nod is made with a null grating.
                for (GratingFilter lGf : lGratings.isEmpty() ? java.util.Collections.<GratingFilter>singletonList(null) : lGratings) {
                    for (Integer lNod : lNods) {
                        PlannedExposure lExposure = new PlannedExposure();
                        // Names read c<config>e<n>, where n counts the grating-by-nod exposures of
                        // this configuration from 1.
                        lExposure.setName(String.format("c%de%d", lConfigNumber, ++lExposureNumber));
                        // Each nod shifts the pointing along the spatial axis by minus its shutter
                        // offset times the pitch; an offset of 0 keeps the field's pointing.
                        Coords lPointing = FieldAssesmentStrategy.fromMsaFrame(lField.fPointing, fApa,
                                new Point2D.Double(0.0, -lNod * FieldAssesmentStrategy.SPATIAL_PITCH));
                        lExposure.setPointingAndOrient(new PointingAndOrient(MsaCoords.of(lPointing), fApa));
                        lExposure.setGratingFilter(lGf);
                        lExposure.setTargetSet(lTargets);
                        lConfig.addExposure(lExposure);
                    }
                }
                lPlan.addConfig(lConfig);
            }
        }
        // The plan score sums only the primary scores.
        lPlan.setScore(lScore);
        return lPlan;
    }

    /**
     * The source's spatial shutter offsets in the slitlet, one per nod, from the slitlet's nod
     * pattern with that many nods. Just 0 when not nodding.
     */
    private static List<Integer> nodOffsets(PointingSpecification iPointing, MSA_SLITLET iSlitlet) {
        if (iPointing != null && Boolean.TRUE.equals(iPointing.getShouldNod())) {
            List<Integer> lCounts = new ArrayList<>(iSlitlet.getNods());
            // Looks up the requested nod count among the slitlet's nod counts; a count that is not
            // found falls back to no nodding.
            int lPattern = lCounts.indexOf(iPointing.getNumberOfNods());
            if (lPattern >= 0) {
                return iSlitlet.getNodPattern(lPattern).getShutters().stream().map(InstrumentModel.ShutterOffset::getSpatialOffset).toList();
            }
        }
        return List.of(0);
    }

    /**
     * The shutters one source opens: a column, and rows lo..hi around the source's row.
     */
    private record Slitlet(int column, int rowLo, int rowHi, List<InstrumentModel.ShutterIndex> shutters) {
        boolean overlapsRows(Slitlet iOther) {
            // Inclusive ranges: rows 2..4 and 4..6 overlap, rows 2..4 and 5..6 do not.
            return rowLo <= iOther.rowHi && iOther.rowLo <= rowHi;
        }

        boolean contains(int iColumn, int iRow) {
            return column == iColumn && rowLo <= iRow && iRow <= rowHi;
        }
    }

    /**
     * Two slitlets conflict when their rows overlap closer than the multiplexing limit allows (any
     * distance without one), or when the spectral overlap map holds the offset between any of
     * their shutters.
     */
    private boolean conflicts(Slitlet iOpen, Slitlet iNew) {
        // The signed column distance from the open slitlet to the new one, used as the dispersion
        // part of the overlap key.
        int lColumns = iNew.column() - iOpen.column();
        // For example, with a limit of 3, overlapping rows 2 columns apart conflict and 3 columns
        // apart do not.
        if (iOpen.overlapsRows(iNew) && (fMultiplexLimit == null || Math.abs(lColumns) < fMultiplexLimit)) {
            return true;
        }
        // If the row gap is wider than the largest row offset in the map, no key can match.
        if (iNew.rowLo() - iOpen.rowHi() > fOverlapRows || iOpen.rowLo() - iNew.rowHi() > fOverlapRows) {
            return false;
        }
        // Tries every pair of rows; the key is (column distance, new row minus open row).
        for (int lRow = iNew.rowLo(); lRow <= iNew.rowHi(); ++lRow) {
            for (int lOpenRow = iOpen.rowLo(); lOpenRow <= iOpen.rowHi(); ++lOpenRow) {
                if (fOverlaps.contains(overlapKey(lColumns, lRow - lOpenRow))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long overlapKey(int iColumns, int iRows) {
        // Columns go into the high 32 bits and rows into the low 32; the mask stops a negative row
        // from filling the high bits with ones. For example, (1, -1) gives 0x1FFFFFFFF.
        return ((long) iColumns << 32) ^ (iRows & 0xffffffffL);
    }

    /**
     * The scores are score() of the two observed lists.
     */
    private record FieldResult(List<FieldConfiguration> configs, List<Source> observedPrimaries, List<Source> observedFillers,
            double primaryScore, double fillerScore) {
    }

    /**
     * One pointing of a field with the slitlets opened so far.
     */
    private final class FieldConfiguration {
        private final Coords fPointing;
        private final List<Slitlet> fSlitlets = new ArrayList<>();
        private final Set<Source> fDrivers = new LinkedHashSet<>();
        private final Set<Source> fFillers = new LinkedHashSet<>();
        /**
         * Maps only the slitlets that opened shutters for a source; stuck-open slitlets are
         * absent, so shared shutters can only join a source's slitlet.
         */
        private final Map<Slitlet, Source> fOwners = new LinkedHashMap<>();

        private FieldConfiguration(Coords iPointing) {
            fPointing = iPointing;
            // The stuck-open slitlets are in place before any source is fitted.
            fSlitlets.addAll(fStuckOpen);
        }

        /**
         * The slitlet the source would open here, a zero-shutter one when it shares an open
         * shutter (allowed multi-source shutters), or null when it does not fit.
         */
        private Slitlet fit(Source iSource, boolean iPrimary) {
            // Projects the source with this configuration's pointing and the plan angle; empty
            // means it misses every shutter.
            Optional<FieldAssesmentStrategy.ShutterPosition> lPosition = FieldAssesmentStrategy.locate(fPointing, fApa, iSource.position());
            if (lPosition.isEmpty()) {
                return null;
            }
            FieldAssesmentStrategy.ShutterPosition lP = lPosition.get();
            if (!fSweetSpot.contains(lP.dispersionFraction(), lP.spatialFraction())) {
                return null;
            }
            MsaLocation lSource = lP.location();
            if (!fRule.getWavelengthAvailability().isAvailable(lSource, request(iSource), iPrimary)) {
                return null;
            }
            // A source inside an already opened source slitlet shares it, and it skips the mask,
            // shutter-state and conflict checks.
            if (fAllowMultiSourceShutters) {
                for (Slitlet lOpen : fOwners.keySet()) {
                    if (lOpen.contains(lSource.dispersion(), lSource.row())) {
                        return new Slitlet(lSource.dispersion(), lSource.row(), lSource.row(), List.of());
                    }
                }
            }
            Mask lMask = fRule.getMask(iPrimary);
            List<InstrumentModel.ShutterIndex> lShutters = new ArrayList<>();
            // Every offset must give a valid shutter in the source's quadrant that can open and is
            // not masked; one failing shutter rejects the source.
            for (int lOffset : fSlitlet.getSlitletOffsets()) {
                MsaLocation lShutter = MsaLocation.getLocation(lSource.dispersion(), lSource.row() + lOffset);
                if (!lShutter.isValid() || lShutter.quadrant() != lSource.quadrant()
                        || !fMsaState.getShutterState(lShutter).canTransitionTo(ShutterState.OPEN)
                        || (lMask != null && !lMask.isAvailable(lShutter))) {
                    return null;
                }
                lShutters.add(lShutter);
            }
            List<Integer> lOffsets = fSlitlet.getSlitletOffsets();
            // The first and last slitlet offsets set the row range that conflicts() compares.
            Slitlet lSlitlet = new Slitlet(lSource.dispersion(), lSource.row() + lOffsets.get(0),
                    lSource.row() + lOffsets.get(lOffsets.size() - 1), lShutters);
            // Checked against every slitlet here, stuck-open ones included.
            for (Slitlet lOpen : fSlitlets) {
                if (conflicts(lOpen, lSlitlet)) {
                    return null;
                }
            }
            return lSlitlet;
        }

        private void add(Slitlet iSlitlet, Source iSource, boolean iPrimary) {
            // A zero-shutter, shared slitlet only records the source.
            if (!iSlitlet.shutters().isEmpty()) {
                fSlitlets.add(iSlitlet);
                fOwners.put(iSlitlet, iSource);
            }
            (iPrimary ? fDrivers : fFillers).add(iSource);
        }
    }
}
