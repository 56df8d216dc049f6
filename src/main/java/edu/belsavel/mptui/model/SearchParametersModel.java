/*
 * Holds the planner's search options: weighting, Monte-Carlo shuffling, spectral-overlap map and
 * threshold, configuration count, and the stuck-open and multi-source flags. It packages them as a
 * SearchParametersSpecification. The pointing, grating and slit-search models it is given supply
 * the default configuration count and the overlap map. CoSI constraint methods re-derive these
 * defaults, toggle required and editable states, and raise warnings. Outside developer mode, the
 * overlap map and threshold always come from the selected gratings rather than from stored state.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.jwst.prd.Grating;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.jwst.prd.msa.MsaShutterOffsetMap;
import edu.belsavel.libmpt.planner.specification.SearchParametersSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.SearchParametersFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.CosiTinaField;
import edu.belsavel.utilities.SystemProperties;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class SearchParametersModel extends MptUIModelImpl {

    public static final String USE_WEIGHTS = "Use Weights";
    public static final String ENABLE_MONTECARLO = "Enable Monte-Carlo";
    public static final String MONTECARLO_SHUFFLES = "Monte-Carlo Shuffles";
    public static final String SPECTRAL_OVERLAP_SHUTTER_OFFSET_FILE = "Spectral Overlap Shutter Offset File";
    public static final String SPECTRAL_OVERLAP_THRESHOLD = "Spectral Overlap Threshold";
    public static final String NUMBER_OF_CONFIGS = "Number of configurations";
    public static final String IGNORE_STUCK_OPEN = "Allow sources in areas affected by stuck open shutters";
    public static final String ALLOW_MULTI_SOURCE_SHUTTERS = "Allow the opening of shutters containing multiple sources";

    /**
     * Initial shuffle count, inside the 1–100 range enforced by fMonteCarloShuffles.
     */
    public static final int DEFAULT_SHUFFLES = 10;
    /**
     * Assigned in the static block from the PRD manager, so it is fixed once the class is loaded.
     */
    public static final double DEFAULT_THRESHOLD;

    final CosiBooleanField fUseWeights = new CosiBooleanField(this, USE_WEIGHTS, false);
    final CosiBooleanField fEnableMonteCarlo = new CosiBooleanField(this, ENABLE_MONTECARLO, false);
    final CosiTinaField<Integer> fMonteCarloShuffles = new CosiConstrainedInt(this, MONTECARLO_SHUFFLES, false, 1, 100);

    private final CosiConstrainedSelection<MsaShutterOffsetMap> fSpectralOverlapShutterOffsetMap = CosiConstrainedSelection.builder(this, SPECTRAL_OVERLAP_SHUTTER_OFFSET_FILE, SystemProperties.isDeveloperMode())
            .setLegalValues(MsaShutterOffsetMap.values())
            .build();

    /**
     * Accepts values from 0.1 to 10.0; the constructor sets it to DEFAULT_THRESHOLD, and later the
     * chosen shutter-offset map sets it.
     */
    private final CosiConstrainedDouble fSpectralOverlapThreshold = new CosiConstrainedDouble(this, SPECTRAL_OVERLAP_THRESHOLD, true, 0.1, 10.0);

    /**
     * At least one configuration, with no upper limit.
     */
    final CosiTinaField<Integer> fNumberOfConfigurations = new CosiConstrainedInt(this, NUMBER_OF_CONFIGS, false, 1, null);

    private final CosiBooleanField fIgnoreStuckOpen = new CosiBooleanField(this, IGNORE_STUCK_OPEN, false);

    private final CosiBooleanField fAllowMultiSourceShutters = new CosiBooleanField(this, ALLOW_MULTI_SOURCE_SHUTTERS, false);

    // References to dependent models
    private final PointingSetup fPointingModel;
    private final GratingFilterModel fGratingModel;
    private final SlitSearchModel fSlitSearchModel;

    static {
        FormFactory.registerFormBuilder(SearchParametersModel.class, new SearchParametersFormBuilder());
        DEFAULT_THRESHOLD = JwstPrdManager.getInstance().getSpectralOverlapThreshold();
    }

    /**
     * Constructor for the <code>SearchParametersModel</code>.
     */
    public SearchParametersModel(SlitSearchModel iSlitSearchModel,  PointingSetup iPointingModel, GratingFilterModel iGratingModel) {
        // Initialize reference to dependent models
        fSlitSearchModel = iSlitSearchModel;
        fPointingModel = iPointingModel;
        fGratingModel = iGratingModel;

        setProperties(new TinaField<?>[]{
                fUseWeights,
                fEnableMonteCarlo,
                fMonteCarloShuffles,
                fSpectralOverlapThreshold,
                fSpectralOverlapShutterOffsetMap,
                fNumberOfConfigurations,
                fIgnoreStuckOpen,
                fAllowMultiSourceShutters
        });
        // Defaults are set after the properties are registered; the configuration count starts at
        // the mode-dependent default.
        fMonteCarloShuffles.set(DEFAULT_SHUFFLES);

        fSpectralOverlapThreshold.set(DEFAULT_THRESHOLD);
        fNumberOfConfigurations.set(getDefaultNumberOfConfigs());
        Cosi.completeInitialization(this, SearchParametersModel.class);
    }

    public boolean isUseWeights() {
        return fUseWeights.get();
    }

    private boolean isMosFsMode() {
        return fPointingModel.isMosFsMode();
    }

    private boolean isFixedPointingMode() {
        return fPointingModel.isFixedPointingMode();
    }

    private boolean isFixedDither() {
        return fPointingModel.isFixedDither();
    }

    public boolean isUseMonteCarlo() {
        return fEnableMonteCarlo.get();
    }

    /**
     * With a fixed dither, this is the number of dither offsets; otherwise it is 1, so a grid
     * search with no fixed dither defaults to one configuration.
     */
    private Integer numberOfDitherPoints() {
        return isFixedDither() ? fPointingModel.getFixedDitherOffsets().size() : 1;
    }

    /** Gets the context Specification */
    public SearchParametersSpecification getSpecification() {
        Boolean useWeights = fUseWeights.get();
        Boolean enableMonteCarlo = fEnableMonteCarlo.get();
        Integer monteCarloShuffles = fMonteCarloShuffles.get();
        // The threshold is read through getValue, unlike the other fields, which use get.
        Double spectralOverlapThreshold = fSpectralOverlapThreshold.getValue();
        MsaShutterOffsetMap spectralOverlapShutterOffsetMap = fSpectralOverlapShutterOffsetMap.get();
        Integer numberOfConfigurations = fNumberOfConfigurations.get();
        Boolean ignoreStuckOpen = fIgnoreStuckOpen.get();
        Boolean allowMultiSourceShutters = fAllowMultiSourceShutters.get();
        return new SearchParametersSpecification(useWeights,
                        enableMonteCarlo,
                        monteCarloShuffles,
                        spectralOverlapThreshold,
                        spectralOverlapShutterOffsetMap,
                        numberOfConfigurations,
                        ignoreStuckOpen,
                        allowMultiSourceShutters);
    }

    /**
     * Keeps the map and its threshold in step; the map must be non-null, because its threshold is
     * read right away.
     */
    void setShutterOffsetMap(MsaShutterOffsetMap msaShutterOffsetMap) {
        fSpectralOverlapShutterOffsetMap.set(msaShutterOffsetMap);
        fSpectralOverlapThreshold.setValue(msaShutterOffsetMap.getThreshold());
    }

    public Integer getDefaultNumberOfConfigs() {
        // Default per pointing mode: the dither-point count for grid search, the number of slit
        // sources for MOS/FS, and the number of fixed pointings for fixed pointing.
        return switch (fPointingModel.getPointingMode()) {
            case GRID_SEARCH -> numberOfDitherPoints();
            case MOS_FS -> fSlitSearchModel.getSlitSources().size();
            case FIXED_POINTING -> fPointingModel.getNumberOfFixedPointings();
        };
    }

    @Override
    public void updateFromContext(MptUIContext iContext) {
        SearchParametersSpecification state = iContext.getPlannerState().getSearchParameters();
        if (state != null) {
            fUseWeights.set(state.getUseWeights());
            fEnableMonteCarlo.set(state.getEnableMonteCarlo());
            fMonteCarloShuffles.set(state.getMonteCarloShuffles());
            fNumberOfConfigurations.set(state.getNumberOfConfigurations());
            fIgnoreStuckOpen.set(state.getIgnoreStuckOpen());
            fAllowMultiSourceShutters.set(state.getAllowMultiSourceShutters());

            // Stored overlap settings are restored only in developer mode; otherwise
            // cosiSpectralOverlap derives them from the gratings.
            if (SystemProperties.isDeveloperMode()) {
                fSpectralOverlapThreshold.setValue(state.getSpectralOverlapThreshold());
                fSpectralOverlapShutterOffsetMap.set(state.getSpectralOverlapShutterOffsetMap());
            }
        }
        // Runs even when the context has no stored parameters, so the form is unlocked in either
        // case.
        setEditable(true);
    }

    @Override
    public void updateOnNullContext() {
        setEditable(false);
    }

    @CosiConstraint(priority = 20)
    private void checkWeightsMonteCarlo() {
        // Warns on the weights field, with Monte-Carlo as the related field, when both options are
        // on; the last argument decides whether the warning applies.
        boolean lDiagNeeded = isUseMonteCarlo() && isUseWeights();
        DiagnosticManager.ensureDiagnostic(fUseWeights,
                MptDiagnosticText.USE_WEIGHTS_MONTE_CARLO,
                fEnableMonteCarlo,
                Diagnostic.WARNING,
                lDiagNeeded);
    }

    @CosiConstraint(priority = 40)
    private void checkMonteCarlo() {
        // Shuffles must be given only while Monte-Carlo is enabled.
        fMonteCarloShuffles.setRequired(isUseMonteCarlo());
    }

    @CosiConstraint(priority = 40)
    private void cosiUpdateConfig() {
        // Resets the count to the mode default each time it runs, which replaces any value the
        // user entered.
        int iDefaultConfigs = getDefaultNumberOfConfigs();
        fNumberOfConfigurations.set(iDefaultConfigs);
        // The user can edit the count only outside fixed-pointing and MOS/FS modes.
        fNumberOfConfigurations.setEditable(!isFixedPointingMode() && !isMosFsMode());
    }

    @CosiConstraint(priority = 20)
    private void checkConfigs() {
        // The zero check prevents integer division by zero in the modulo. Example: with a default
        // of 4 dither points, 10 configurations gives 10 % 4 = 2 and a warning, while 8 gives
        // none.
        boolean lDiagNeeded = fNumberOfConfigurations.isSpecified()
                && getDefaultNumberOfConfigs() != 0
                && (fNumberOfConfigurations.get() % getDefaultNumberOfConfigs() != 0);
        DiagnosticManager.ensureDiagnostic(fNumberOfConfigurations,
                MptDiagnosticText.CONFIG_NOT_MULTIPLE,
                fNumberOfConfigurations,
                Diagnostic.WARNING,
                lDiagNeeded);
    }

    @CosiConstraint
    private void cosiSpectralOverlap() {
        if (!SystemProperties.isDeveloperMode()) {
            // The overlap map is looked up from the names of the selected gratings and the
            // contamination setting.
            List<String> lGratingNames = fGratingModel.getSelectedGratings().stream()
                    .map(Grating::name)
                    .collect(Collectors.toList());
            Optional<MsaShutterOffsetMap> msaShutterOffsetMap = MsaShutterOffsetMap.getMsaShutterOffsetMap(
                    lGratingNames,
                    fGratingModel.allowContamination());
            // If no map matches, both the map and the threshold are set to null.
            fSpectralOverlapShutterOffsetMap.set(msaShutterOffsetMap.orElse(null));
            fSpectralOverlapThreshold.setValue(msaShutterOffsetMap.map(MsaShutterOffsetMap::getThreshold).orElse(null));
        }
    }

}
