/*
 * Holds the fixed inputs for one planning run, all final and set once in the constructor.
 * createPlan builds a new MsaSearchEngine over this rule on each call and returns that engine's
 * result, so no search state is kept between calls. The getters expose the inputs. getMask picks
 * the primary or filler mask by role, and findCandidateSet turns a catalog name and a
 * candidate-set name into a catalog through the supplied lookup.
 */
package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.specification.DebuggingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.strategy.MsaSearchEngine;
import edu.belsavel.libmpt.providers.GuideStarService;

import java.util.Optional;
import java.util.function.BiFunction;

/**
 * The plan rule the planner tab hands over: its specification, the masks and wavelength checks
 * it made, the guide-star service and a way to find candidate sets by catalog and set name.
 */
public class ConcretePlanRule implements PlanRule {

    private final InstrumentModel fInstrument;
    private final PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> fSpecification;
    private final DebuggingSpecification fDebugging;
    private final GuideStarService fGuideStarService;
    private final Mask fPrimaryMask;
    private final Mask fFillerMask;
    private final WavelengthChecker fWavelengthChecker;
    private final WavelengthAvailabilityChecker fWavelengthAvailability;
    /**
     * Takes the catalog name first and the candidate-set name second, and returns empty when
     * nothing matches.
     */
    private final BiFunction<String, String, Optional<SourceCatalog>> fCandidateSetLookup;

    public ConcretePlanRule(InstrumentModel iInstrument, PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> iSpecification,
            DebuggingSpecification iDebugging, GuideStarService iGuideStarService, Mask iPrimaryMask, Mask iFillerMask,
            WavelengthChecker iWavelengthChecker, WavelengthAvailabilityChecker iWavelengthAvailability,
            BiFunction<String, String, Optional<SourceCatalog>> iCandidateSetLookup) {
        fInstrument = iInstrument;
        fSpecification = iSpecification;
        fDebugging = iDebugging;
        fGuideStarService = iGuideStarService;
        fPrimaryMask = iPrimaryMask;
        fFillerMask = iFillerMask;
        fWavelengthChecker = iWavelengthChecker;
        fWavelengthAvailability = iWavelengthAvailability;
        fCandidateSetLookup = iCandidateSetLookup;
    }

    @Override
    public Optional<Plan> createPlan(ProgressReporter iReporter) {
        // The engine receives this rule itself, not copies of its fields.
        return new MsaSearchEngine(this).search(iReporter);
    }

    public InstrumentModel getInstrument() {
        return fInstrument;
    }

    public PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> getSpecification() {
        return fSpecification;
    }

    public DebuggingSpecification getDebugging() {
        return fDebugging;
    }

    public GuideStarService getGuideStarService() {
        return fGuideStarService;
    }

    /**
     * The mask for primaries when iPrimary is true, for fillers otherwise.
     */
    public Mask getMask(boolean iPrimary) {
        return iPrimary ? fPrimaryMask : fFillerMask;
    }

    public WavelengthChecker getWavelengthChecker() {
        return fWavelengthChecker;
    }

    public WavelengthAvailabilityChecker getWavelengthAvailability() {
        return fWavelengthAvailability;
    }

    public Optional<SourceCatalog> findCandidateSet(String iCatalog, String iCandidateSet) {
        // A null set name returns empty without calling the lookup, but a null catalog name is
        // still passed on. For example, ("cat", null) gives empty, while ("cat", "A") calls the
        // lookup with both names.
        return iCandidateSet == null ? Optional.empty() : fCandidateSetLookup.apply(iCatalog, iCandidateSet);
    }
}
