/*
 * Builds the planner tab from sub-models that share state through their constructors, and turns
 * their settings into a plan rule. Each sub-model is built in field order, taking earlier ones as
 * inputs; all twelve are added as children and get every context change. getSpecification gathers
 * each sub-model's specification into one PlannerSpecification. createPlanRule wraps that with
 * debugging settings, a candidate-set lookup, a guide-star source, masks and wavelength checks
 * into a ConcretePlanRule. readyToPlan holds only when this model and its children have no ERROR
 * diagnostic. The plans list comes from a PlansTabModel linked later by setPlan. A constraint
 * keeps the search parameters' shutter offset map in step with the selected gratings.
 */
package edu.belsavel.mptui.model;

import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.utilities.Feature;
import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.prd.Grating;
import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.planner.rules.ConcretePlanRule;
import edu.belsavel.libmpt.planner.rules.PlanRule;
import edu.belsavel.libmpt.planner.rules.WavelengthAvailabilityChecker;
import edu.belsavel.libmpt.planner.rules.WavelengthChecker;
import edu.belsavel.libmpt.planner.specification.DebuggingSpecification;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.PlannerTabFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.SystemProperties;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticViews;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/**
 * Model for planner tab data.
 *
 */
public class PlannerTabModel extends MptUIModelImpl {

    /**
     * These initializers run top to bottom, and each uses fields above it, for example
     * fPointingSetup takes fSlitSetup; moving one above its inputs would pass null.
     */
    private final SlitSetup fSlitSetup = new SlitSetup();
    private final PointingSetup fPointingSetup = new PointingSetup(fSlitSetup);
    private final CandidateSets fCandidateSets = new CandidateSets(fPointingSetup);
    private final PlanApa fApa = new PlanApa(fCandidateSets);
    private final GratingFilterModel fGratingFilter = new GratingFilterModel();
    private final MaskingModel fMaskingModel = new MaskingModel(fGratingFilter);
    private final WavelengthRangeModel fWavelengthRangeModel = new WavelengthRangeModel(fCandidateSets, fGratingFilter);
    private final SearchGridModel fSearchGrid = new SearchGridModel(fCandidateSets, fApa);
    private final SlitSearchModel fSlitSearch = new SlitSearchModel(fCandidateSets);
    private final SearchParametersModel fSearchParameters = new SearchParametersModel(fSlitSearch, fPointingSetup, fGratingFilter);
    private final DebuggingParametersModel fDebuggingParameters = new DebuggingParametersModel();
    /**
     * Gets this instance while construction is still running; fSubForms and the children are not
     * set up yet at that point.
     */
    private final PlanModel fPlanModel = new PlanModel(fPointingSetup, this);

    /**
     * This order, not the construction order, decides the order children are added and the order
     * contextSelected is called.
     */
    private final List<MptUIModel> fSubForms = ImmutableList.of(
            fApa,
            fPointingSetup,
            fCandidateSets,
            fSlitSetup,
            fGratingFilter,
            fMaskingModel,
            fWavelengthRangeModel,
            fSearchGrid,
            fSlitSearch,
            fSearchParameters,
            fDebuggingParameters,
            fPlanModel);

    /**
     * Null until setPlan is called; getPlans returns null until then, which makes PlanModel's
     * duplicate-name check give false.
     */
    private PlansTabModel fPlansTabModel;

    static {
        // Registered once when the class loads.
        FormFactory.registerFormBuilder(PlannerTabModel.class, new PlannerTabFormBuilder(null));
    }

    public PlannerTabModel() {
        // Every sub-model must also be a TinaDocumentElement, or this cast throws
        // ClassCastException during construction.
        fSubForms.forEach(s -> add((TinaDocumentElement) s, true));
        Cosi.completeInitialization(this, PlannerTabModel.class);
    }

    public PlanApa getApaModel() {
        return fApa;
    }

    public CandidateSets getCandidateSetModel() {
        return fCandidateSets;
    }

    public MaskingModel getMaskingModel() {
        return fMaskingModel;
    }

    public WavelengthRangeModel getWavelengthRangeModel() {
        return fWavelengthRangeModel;
    }

    public SlitSetup getSlitSetup() {
        return fSlitSetup;
    }

    public PointingSetup getPointingSetup() {
        return fPointingSetup;
    }

    public GratingFilterModel getGratingFilterModel() {
        return fGratingFilter;
    }

    public SearchGridModel getSearchGrid() {
        return fSearchGrid;
    }

    public SlitSearchModel getSlitSearchModel() {
        return fSlitSearch;
    }

    public SearchParametersModel getSearchParameters() {
        return fSearchParameters;
    }

    public DebuggingParametersModel getDebuggingParameters() {
        return fDebuggingParameters;
    }

    public PlanModel getPlanModel() {
        return fPlanModel;
    }

    /**
     * Links the plans tab model whose rows getPlans returns.
     */
    public void setPlan(PlansTabModel iPlansTabModel) {
        fPlansTabModel = iPlansTabModel;
    }

    @Override
    public void updateFromContext(MptUIContext iNewMptContext) {
        // Every sub-form gets the same context, in fSubForms order.
        fSubForms.forEach(f -> f.contextSelected(iNewMptContext));
    }

    @Override
    public void updateOnNullContext() {
        fSubForms.forEach(f -> f.contextSelected(null));
    }

    public PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> getSpecification() {
        // A new specification on each call, holding the sub-models' values at that moment; the
        // plan name comes from PlanModel.
        PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> spec = new PlannerSpecification<>();
        spec.setPlanAngle(fApa.getPlannedApa());
        spec.setCandidates(fCandidateSets.getSpecification());
        spec.setMaskingSpecification(fMaskingModel.getSpecification());
        spec.setWavelengthRangeSpecification(fWavelengthRangeModel.getSpecification());
        spec.setSlitSpecification(fSlitSetup.getSpecification());
        spec.setPointingSpecification(fPointingSetup.getSpecification());
        spec.setGratingSpecification(fGratingFilter.getSpecification());
        spec.setSearchGridSpecification(fSearchGrid.getSpecification());
        spec.setSlitSearchSpecification(fSlitSearch.getSpecification());
        spec.setSearchParameters(fSearchParameters.getSpecification());
        spec.setPlanName(fPlanModel.getPlanName());

        return spec;
    }

    public DebuggingSpecification getDebuggingSpecification() {
        // The debugging specification carries only the heatmap save directory.
        return new DebuggingSpecification(getDebuggingParameters().getSaveHeatmapDirectory());
    }

    public boolean readyToPlan() {
        // Diagnostics of children count too, so an ERROR in any sub-model blocks planning,
        // including PlanModel's duplicate-name error; a list holding only warnings filters to
        // empty and gives true.
        List<Diagnostic> lDiagnostics = getDiagnosticsIncludingChildren();
        return DiagnosticViews.toCollectionRetainingSeverities(lDiagnostics, Diagnostic.ERROR).isEmpty();
    }

    public PlanRule createPlanRule() {
        // getContext()::getCandidateSet evaluates getContext() now, so a null context throws
        // NullPointerException here and the rule stays bound to this context. The wavelength
        // checks are bound to fWavelengthRangeModel and run later, inside the rule.
        return createPlanRule(
                getSpecification(),
                getDebuggingSpecification(),
                getContext()::getCandidateSet,
                getGuideStarService(),
                fMaskingModel.getPrimaryMask(),
                fMaskingModel.getFillerMask(),
                fWavelengthRangeModel::areWavelengthsCompatibleWithGratingFilters,
                fWavelengthRangeModel::isShutterAvailableForWavelengthRanges);
    }

    private GuideStarService getGuideStarService() {
        // && binds tighter than ||, so the feature flag alone is enough, while the debugging flag
        // counts only in developer mode; with developer mode off and the flag on, the context's
        // service is used.
        if (Feature.MPT__NO_GUIDE_STARS.isEnabled() || SystemProperties.isDeveloperMode() && fDebuggingParameters.getNoGuideStars()) {
            return GuideStarService.noGuideStars();
        }
        return getContext().getActionProvider().getGuideStarService();
    }

    private static PlanRule createPlanRule(PlannerSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> iSpec, DebuggingSpecification iDebug,
            BiFunction<String, String, Optional<SourceCatalog>> iCandidateSetLookup, GuideStarService iGuideStarService,
            Mask iPrimaryMask, Mask iFillerMask,
            WavelengthChecker iAreWavelengthsCompatibleWithGratingFilters, WavelengthAvailabilityChecker iWavelengthAvailability) {
        // The candidate lookup is passed last here although it is the third parameter of this
        // method, so the argument order differs between the two signatures.
        return new ConcretePlanRule(MsaInstrumentModel.getInstance(), iSpec, iDebug, iGuideStarService, iPrimaryMask, iFillerMask,
                iAreWavelengthsCompatibleWithGratingFilters, iWavelengthAvailability, iCandidateSetLookup);
    }

    public List<Plan> getPlans() {
        return fPlansTabModel == null ? null : fPlansTabModel.getPlans();
    }

    @CosiConstraint
    private void cosiSpectralOverlap() {
        // Runs only outside developer mode. When no offset map is found for the grating names, the
        // search parameters keep their current map.
        if (!SystemProperties.isDeveloperMode()) {
            List<String> lGratingNames = fGratingFilter.getSelectedGratings().stream().map(Grating::name).collect(Collectors.toList());
            MsaShutterOffsetMap.getMsaShutterOffsetMap(lGratingNames, fGratingFilter.allowContamination()).ifPresent(fSearchParameters::setShutterOffsetMap);
        }
    }
}
