/*
 * Keeps the shutter masks used to plan primary and filler targets, and recomputes them whenever
 * their inputs change. Masks come either from imported configurations through accept or from a
 * planner's masking specification in updateFromContext. They are stored by name in one shared map
 * that supplies the choices for both selection fields. Two constraint methods combine the selected
 * mask, the six gap and cutoff flags and the selected grating/filters into working primary and
 * filler masks, then count the usable shutters into read-only fields; a third constraint turns
 * those counts into diagnostics. getSpecification writes the selections and flags back out,
 * encoding each mask as a string of toggle indices.
 */
package edu.belsavel.mptui.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.collections.CosiMap;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.libmpt.configuration.ArrayConfiguration;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ConfigurationMask;
import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.planner.specification.MaskSpecification;
import edu.belsavel.libmpt.planner.specification.MaskingSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.ExportConfigurationAction;
import edu.belsavel.mptui.view.ImportConfigurationsAction;
import edu.belsavel.mptui.view.MaskingModelFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.AutoConstrainedSelection;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.Action;

public class MaskingModel extends MptUIModelImpl implements Consumer<Collection<Configuration.ModifiableConfiguration>>
{
    public static final String PRIMARY = "Primary";
    public static final String FILLER = "Filler";
    public static final String MASK = "Mask";
    public static final String NO_GAPS = "No Gaps";
    public static final String NO_RED_CUTOFF = "No Red Cutoff";
    public static final String NO_BLUE_CUTOFF = "No Blue Cutoff";
    /**
     * The combined names are plain concatenations with no separator, e.g. "No Gaps" + "Primary"
     * gives "No GapsPrimary", and serve as the names of the boolean fields below.
     */
    public static final String NO_GAPS_PRIMARY = NO_GAPS + PRIMARY;
    public static final String NO_RED_CUTOFF_PRIMARY = NO_RED_CUTOFF + PRIMARY;
    public static final String NO_BLUE_CUTOFF_PRIMARY = NO_BLUE_CUTOFF + PRIMARY;
    public static final String NO_GAPS_FILLER = NO_GAPS + FILLER;
    public static final String NO_RED_CUTOFF_FILLER = NO_RED_CUTOFF + FILLER;
    public static final String NO_BLUE_CUTOFF_FILLER = NO_BLUE_CUTOFF + FILLER;
    public static final String AVAILABLE_SHUTTERS = "Available Shutters";
    public static final String AVAILABLE_PRIMARY_SHUTTERS = "Available Primary Shutters";
    public static final String AVAILABLE_FILLER_SHUTTERS = "Available Filler Shutters";

    /**
     * Every known mask, keyed by its name; a mask with an existing name replaces the earlier one,
     * and both selection fields offer this map's current values as their choices.
     */
    private final CosiMap<String, PlanningMask> fMasks = CosiMap.hashMap();
    private final AutoConstrainedSelection<PlanningMask> fPrimariesMask = CosiConstrainedSelection.builder(this, PRIMARY, false).buildAuto(fMasks::values);
    private final AutoConstrainedSelection<PlanningMask> fFillersMask = CosiConstrainedSelection.builder(this, FILLER, false).buildAuto(fMasks::values);
    private final CosiBooleanField fNoGapPrimary = new CosiBooleanField(this, NO_GAPS_PRIMARY, false);
    private final CosiBooleanField fNoRedCutoffPrimary = new CosiBooleanField(this, NO_RED_CUTOFF_PRIMARY, false);
    private final CosiBooleanField fNoBlueCutoffPrimary = new CosiBooleanField(this, NO_BLUE_CUTOFF_PRIMARY, false);
    private final CosiBooleanField fNoGapFiller = new CosiBooleanField(this, NO_GAPS_FILLER, false);
    private final CosiBooleanField fNoRedCutoffFiller = new CosiBooleanField(this, NO_RED_CUTOFF_FILLER, false);
    private final CosiBooleanField fNoBlueCutoffFiller = new CosiBooleanField(this, NO_BLUE_CUTOFF_FILLER, false);
    /**
     * Null bounds leave these counts unconstrained; only the constraint methods write them, and
     * the constructor makes them read-only.
     */
    private final CosiConstrainedInt fAvailablePrimaryShutters = new CosiConstrainedInt(this, AVAILABLE_PRIMARY_SHUTTERS, false, null, null);
    private final CosiConstrainedInt fAvailableFillerShutters = new CosiConstrainedInt(this, AVAILABLE_FILLER_SHUTTERS, false, null, null);

    static {FormFactory.registerFormBuilder(MaskingModel.class, new MaskingModelFormBuilder());}

    /**
     * Working masks that the constraints rewrite over every MSA location; the export actions read
     * from them. They must be declared above the export actions, because a bound method reference
     * on a still-null field throws when those actions are created.
     */
    private final PlanningMask fPrimaryMask = new PlanningMask(CURRENT_MSA_STATE, "Primaries Mask");
    private final PlanningMask fFillerMask = new PlanningMask(CURRENT_MSA_STATE, "Fillers Mask");

    /**
     * Must stay above CURRENT_MSA_STATE: static fields initialise in textual order, so PRD would
     * still be null if that lookup ran first.
     */
    private static final JwstPrdManager<Configuration> PRD = JwstPrdManager.getInstance();

    static final Configuration CURRENT_MSA_STATE = PRD.getCurrentMsaShutterConfiguration();

    private final GratingFilterModel fGratingFilterModel;

    /**
     * Passing this makes the model the consumer that receives imported configurations through
     * accept.
     */
    private final Action fImportMask = new ImportConfigurationsAction("Import Mask", this, false);

    private final Action fExportPrimaryMask = new ExportConfigurationAction("Export Mask", fPrimaryMask::toConfiguration);

    private final Action fExportFillerMask = new ExportConfigurationAction("Export Mask", fFillerMask::toConfiguration);

    public MaskingModel(GratingFilterModel iGratingFilterModel)
    {
        fGratingFilterModel = iGratingFilterModel;

        setProperties(new TinaField[]{fPrimariesMask, fFillersMask, fNoGapPrimary, fNoRedCutoffPrimary, fNoBlueCutoffPrimary,
                fNoGapFiller, fNoRedCutoffFiller, fNoBlueCutoffFiller, fAvailablePrimaryShutters, fAvailableFillerShutters});

        fAvailablePrimaryShutters.setEditable(false);
        fAvailableFillerShutters.setEditable(false);

        // Runs last, after every field has been created and registered with setProperties.
        Cosi.completeInitialization(this, MaskingModel.class);
    }

    public boolean noGapPrimary()
    {
        return fNoGapPrimary.get();
    }

    public boolean noRedCutoffPrimary()
    {
        return fNoRedCutoffPrimary.get();
    }

    public boolean noBlueCutoffPrimary()
    {
        return fNoBlueCutoffPrimary.get();
    }

    public boolean noGapFiller()
    {
        return fNoGapFiller.get();
    }

    public boolean noRedCutoffFiller()
    {
        return fNoRedCutoffFiller.get();
    }

    public boolean noBlueCutoffFiller()
    {
        return fNoBlueCutoffFiller.get();
    }


    public Integer getAvailablePrimaryShutters()
    {
        return fAvailablePrimaryShutters.get();
    }

    public Integer getAvailableFillerShutters()
    {
        return fAvailableFillerShutters.get();
    }

    public PlanningMask getPrimaryMask()
    {
        return fPrimaryMask;
    }

    public PlanningMask getFillerMask()
    {
        return fFillerMask;
    }

    public Action getImportMaskAction()
    {
        return fImportMask;
    }

    public Action getExportPrimaryMaskAction()
    {
        return fExportPrimaryMask;
    }

    public Action getExportFillerMaskAction()
    {
        return fExportFillerMask;
    }


    @Override
    public void accept(Collection<Configuration.ModifiableConfiguration> iConfigs)
    {
        // Each configuration becomes a mask named after it and is stored in fMasks, and the reduce
        // keeps only the first, which becomes the selection for both primary and filler. With
        // configurations A, B and C all three are stored and A is selected; an empty collection
        // stores nothing and leaves both selections unchanged.
        iConfigs.stream()
                .map(c -> new PlanningMask(c, c.getName()))
                .peek(mask -> fMasks.put(mask.getName(), mask))
                .reduce((first, next) -> first)
                .ifPresent(mask -> {
                    fPrimariesMask.setValue(mask);
                    fFillersMask.setValue(mask);
                });
    }


    @Override
    public void updateOnNullContext()
    {
        // Without a context, the import action and the form are disabled, but the current values
        // are left as they are.
        fImportMask.setEnabled(false);
        setEditable(false);
    }


    @Override
    public void updateFromContext(MptUIContext iContext)
    {
        // A null masking specification leaves the current selections and flags untouched, but
        // import and editing are still re-enabled below.
        MaskingSpecification lState = iContext.getPlannerState().getMaskingSpecification();
        if (lState != null) {
            updateMaskFromSpecification(fPrimariesMask, lState.getPrimaryMask());
            updateMaskFromSpecification(fFillersMask, lState.getFillerMask());
            fNoGapPrimary.set(lState.getNoGapPrimary());
            fNoRedCutoffPrimary.set(lState.getNoRedCutoffPrimary());
            fNoBlueCutoffPrimary.set(lState.getNoBlueCutoffPrimary());
            fNoGapFiller.set(lState.getNoGapFiller());
            fNoRedCutoffFiller.set(lState.getNoRedCutoffFiller());
            fNoBlueCutoffFiller.set(lState.getNoBlueCutoffFiller());
        }
        fImportMask.setEnabled(true);
        setEditable(true);
    }

    /**
     * A null mask specification clears the selection. Otherwise a mask built from the
     * specification is stored under its name, replacing any mask with the same name, and becomes
     * the selection.
     */
    private void updateMaskFromSpecification(AutoConstrainedSelection<PlanningMask> iMaskField, MaskSpecification iSpec)
    {
        Optional.ofNullable(iSpec)
                .map(PlanningMask::new)
                .ifPresentOrElse(
                        m -> {
                            fMasks.put(m.getName(), m);
                            iMaskField.setValue(m);
                        },
                        () -> iMaskField.setValue(null));
    }


    /**
     * The flags are always copied, but a primary or filler mask is set only when one is selected,
     * so an empty selection leaves that mask unset in the result.
     */
    public MaskingSpecification getSpecification()
    {
        MaskingSpecification maskingSpecification =
            new MaskingSpecification(noGapPrimary(), noRedCutoffPrimary(), noBlueCutoffPrimary(),
                                     noGapFiller(), noRedCutoffFiller(), noBlueCutoffFiller());
        Optional.ofNullable(fPrimariesMask.get()).map(PlanningMask::getMaskSpecification).ifPresent(maskingSpecification::setPrimaryMask);
        Optional.ofNullable(fFillersMask.get()).map(PlanningMask::getMaskSpecification).ifPresent(maskingSpecification::setFillerMask);
        return maskingSpecification;
    }


    /**
     * Looks up four detector wavelength values for the location under this grating/filter. The
     * location is rejected when the first value equals -5.0; when the first is non-negative and
     * noBlueCutoff is set; when the second or third is non-negative and noGap is set; or when the
     * fourth is non-negative and noRedCutoff is set. With all flags false, only the -5.0 check can
     * reject it.
     */
    private boolean isAvailable(InstrumentModel.ShutterIndex iLoc, GratingFilter iGratingFilter, boolean iNoGap, boolean iNoRedCutoff, boolean iNoBlueCutoff)
    {
        float[] wavelengths = PRD.getDetectorWavelengths(iGratingFilter.toString(), iLoc);
        if (wavelengths[0] == -5.0f || (wavelengths[0] >= 0 && iNoBlueCutoff) || ((wavelengths[1] >= 0 || wavelengths[2] >= 0) && iNoGap) || (wavelengths[3] >= 0 && iNoRedCutoff)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Reads the primary flags, the selected grating/filters and the selected primary mask once,
     * applies them to every location of fPrimaryMask, then counts the locations that are available
     * in it.
     */
    @CosiConstraint
    private void cosiUpdatePrimaryMask()
    {
        boolean lNoGap = noGapPrimary();
        boolean lNoRedCutoff = noRedCutoffPrimary();
        boolean lNoBlueCutoff = noBlueCutoffPrimary();
        List<GratingFilter> gratingFilters = fGratingFilterModel.getSelected();
        PlanningMask lPrimariesMask = fPrimariesMask.get();
        MsaLocation.getUniverseStream()
                .forEach(loc -> updateMask(fPrimaryMask, loc, lPrimariesMask, gratingFilters, lNoGap, lNoRedCutoff, lNoBlueCutoff));
        // Shutters that are STUCK_CLOSED in the current MSA state are left out of the count even
        // when the mask marks them available.
        fAvailablePrimaryShutters.set((int) MsaLocation.getUniverseStream()
                .filter(loc -> CURRENT_MSA_STATE.getShutterState(loc) != ShutterState.STUCK_CLOSED)
                .filter(fPrimaryMask::isAvailable)
                .count());
    }


    /**
     * Same steps as the primary constraint, but using the filler flags and selection and writing
     * fFillerMask and the filler count.
     */
    @CosiConstraint
    private void cosiUpdateFillerMask()
    {
        boolean lNoGap = noGapFiller();
        boolean lNoRedCutoff = noRedCutoffFiller();
        boolean lNoBlueCutoff = noBlueCutoffFiller();
        List<GratingFilter> gratingFilters = fGratingFilterModel.getSelected();
        PlanningMask lFillersMask = fFillersMask.get();
        MsaLocation.getUniverseStream()
                .forEach(loc -> updateMask(fFillerMask, loc, lFillersMask, gratingFilters, lNoGap, lNoRedCutoff, lNoBlueCutoff));
        fAvailableFillerShutters.set((int) MsaLocation.getUniverseStream()
                .filter(loc -> CURRENT_MSA_STATE.getShutterState(loc) != ShutterState.STUCK_CLOSED)
                .filter(fFillerMask::isAvailable)
                .count());
    }


    /**
     * A location is available only if the selected mask allows it (having no selected mask allows
     * every location) and every selected grating/filter passes isAvailable. An empty
     * grating/filter list makes allMatch true, so the selected mask alone decides.
     */
    private void updateMask(PlanningMask iMask, InstrumentModel.ShutterIndex iLoc, PlanningMask iSelectedMask, List<GratingFilter> iGratingFilters, boolean iNoGap,
            boolean iNoRedCutoff, boolean iNoBlueCutoff)
    {
        boolean lIsAvailable = (iSelectedMask == null || iSelectedMask.isAvailable(iLoc)) &&
                iGratingFilters.stream().allMatch(gf -> isAvailable(iLoc, gf, iNoGap, iNoRedCutoff, iNoBlueCutoff));
        iMask.setAvailable(iLoc, lIsAvailable);
    }



    /**
     * Priority 20 orders this constraint relative to the mask constraints, which use the default
     * priority. For primaries a count of 0 gives an error and 1 to 99 a warning, so 42 gives a
     * warning; fillers only ever get a warning. A null count, or one of 100 or more, makes the
     * condition false for both.
     */
    @CosiConstraint(priority = 20)
    private void cosiMaskingDiagnostic()
    {
        DiagnosticManager.ensureDiagnostic(fAvailablePrimaryShutters, this, this,
                getAvailablePrimaryShutters() != null && getAvailablePrimaryShutters() == 0 ? Severity.ERROR : Severity.WARNING,
                "Few primary shutters are available", null,
                getAvailablePrimaryShutters() != null && getAvailablePrimaryShutters() < 100);
        DiagnosticManager.ensureDiagnostic(fAvailableFillerShutters, this, this,
                Severity.WARNING, "Few filler shutters are available", null,
                getAvailableFillerShutters() != null && getAvailableFillerShutters() < 100);
    }



    /**
     * A shutter mask carrying a display name, which toString returns so that selection lists show
     * it.
     */
    private static class PlanningMask extends ConfigurationMask
    {
        private final String fName;

        private PlanningMask(Configuration iConfig, String iName)
        {
            super(iConfig);
            fName = iName;
            // A location is available exactly when its shutter state in the given configuration is
            // planned open.
            MsaLocation.getUniverseStream().forEach(loc -> setAvailable(loc, iConfig.getShutterState(loc).isPlannedOpen()));
        }

        /**
         * Starts from an ArrayConfiguration built on the current MSA state, then overwrites every
         * location's availability from the specification string.
         */
        private PlanningMask(MaskSpecification iSpec)
        {
            super(new ArrayConfiguration(CURRENT_MSA_STATE));
            updateFromSpecification(iSpec);
            fName = iSpec.getName();
        }

        public String getName()
        {
            return fName;
        }


        private void setAvailable(InstrumentModel.ShutterIndex iLoc, boolean iAvailable)
        {
            // This method writes only AVAILABLE or MASKED.
            fMaskStatus.set(iLoc, iAvailable ? Mask.MaskStatus.AVAILABLE : Mask.MaskStatus.MASKED);
        }


        // The spec starts as "A" (available) and lists each location index where availability toggles.
        private MaskSpecification getMaskSpecification()
        {
            // Suppose locations are iterated with indices 0 to 9 and 3 to 5 are masked. The loop
            // appends 3 when availability drops and 6 when it returns, giving "A:3:6"; a mask with
            // nothing masked stays "A".
            StringBuilder lSpec = new StringBuilder("A");
            boolean lAvailable = true;
            for (MsaLocation lLoc : MsaLocation.getUniverseIterator()) {
                if (lAvailable && !isAvailable(lLoc)) {
                    lSpec.append(':').append(lLoc.index());
                    lAvailable = false;
                }
                else if (!lAvailable && isAvailable(lLoc)) {
                    lSpec.append(':').append(lLoc.index());
                    lAvailable = true;
                }
            }
            return new MaskSpecification(getName(), lSpec.toString());
        }


        private void updateFromSpecification(MaskSpecification iSpec)
        {
            String lMask = iSpec.getMask();
            // Any string longer than two characters has its first two characters dropped and the
            // rest split on ':' into indices, so "A" yields no indices and leaves every location
            // available. A non-numeric part makes parseInt throw NumberFormatException.
            int[] lLocations = lMask.length() > 2
                    ? Arrays.stream(lMask.substring(2).split(":"))
                    .mapToInt(Integer::parseInt)
                    .toArray()
                    : new int[0];
            int lIndex = 0;
            boolean lAvailable = true;
            for (MsaLocation lLoc : MsaLocation.getUniverseIterator()) {
                // The flag flips at each listed index, and that location takes the new value, so
                // "A:3:6" masks indices 3, 4 and 5. Only the next unused index is compared, so the
                // indices must appear in iteration order.
                if (lIndex < lLocations.length && lLoc.index() == lLocations[lIndex]) {
                    lAvailable = !lAvailable;
                    ++lIndex;
                }

                setAvailable(lLoc, lAvailable);
            }
        }

        private Configuration.ModifiableConfiguration toConfiguration()
        {
            // The shutter count comes from the current MSA state. Only available locations are set
            // to OPEN; every other location keeps the state a new ArrayConfiguration starts with.
            Configuration.ModifiableConfiguration lConfig = new ArrayConfiguration("-1", CURRENT_MSA_STATE.shutters().shutterCount());
            lConfig.setName(getName());
            MsaLocation.getUniverseStream()
                    .filter(this::isAvailable)
                    .forEach(loc -> lConfig.setShutterState(loc, ShutterState.OPEN));
            return lConfig;
        }

        @Override
        public String toString()
        {
            return fName;
        }
    }
}
