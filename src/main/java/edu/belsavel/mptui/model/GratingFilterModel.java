/*
 * Holds a plan's grating/filter selection, whether several sources may share a row, and a minimum
 * separation, and packs them into a GratingSpecification for the planner. updateFromContext loads
 * the legal choices and any saved specification from the context, while a null context makes the
 * model read-only. Two Cosi constraints react to field changes. One disables and clears the
 * separation unless row sharing is allowed and no prism is chosen. The other asks the context's
 * action provider for a contamination warning on the chosen gratings.
 */
package edu.belsavel.mptui.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.apt.utilities.Tuple2;
import edu.belsavel.jwst.prd.Grating;
import edu.belsavel.jwst.prd.GratingFilter;
import edu.belsavel.jwst.prd.msa.MsaDimensions;
import edu.belsavel.libmpt.planner.specification.GratingSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.GratingFilterFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedMultiSelection;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Model the grating, filter, and multiplexing limit for a plan.
 *
 */
public class GratingFilterModel extends MptUIModelImpl {

    static {
        // Runs once when the class loads, so forms for this model are built by
        // GratingFilterFormBuilder.
        FormFactory.registerFormBuilder(GratingFilterModel.class, new GratingFilterFormBuilder());
    }

    public static final String GRATING_FILTER = "Grating/Filter";

    public static final String ALLOW_CONTAMINATION = "Multiple Sources Per Row";

    public static final String MULTIPEXING_LIMIT = "Min. Separation";

    private final CosiBooleanField fAllowContamination = new CosiBooleanField(this, ALLOW_CONTAMINATION, false);

    private final CosiConstrainedMultiSelection<GratingFilter> fGratingFilter = CosiConstrainedMultiSelection.builder(this, GRATING_FILTER, true).build();

    /**
     * The separation is bounded from 4 up to the maximum MSA column count.
     */
    private final CosiConstrainedInt fMultiplexingLimit = new CosiConstrainedInt(this, MULTIPEXING_LIMIT, false, 4, MsaDimensions.getMaxColumns());

    public GratingFilterModel() {
        setProperties(new TinaField[]{fGratingFilter, fAllowContamination, fMultiplexingLimit});
        Cosi.completeInitialization(this, GratingFilterModel.class);
    }

    public boolean allowContamination() {
        return fAllowContamination.get();
    }

    public GratingSpecification getSpecification() {
        boolean contamination = fAllowContamination.get();
        // The selection set is copied into an immutable list. The limit may be null after
        // cosiMultiplexingLimit has cleared it.
        List<GratingFilter> gratings = ImmutableList.copyOf(fGratingFilter.get());
        Integer multiplexLimit = fMultiplexingLimit.get();

        return new GratingSpecification(contamination, gratings, multiplexLimit);
    }

    public boolean isOnlyPrism() {
        Set<GratingFilter> lSelected = fGratingFilter.getWithoutDependencies();
        // An empty selection gives false, and the selection is read without registering a Cosi
        // dependency.
        return !lSelected.isEmpty() && lSelected.stream().allMatch(GratingFilter::isPrism);
    }

    @Override
    public void updateFromContext(MptUIContext iContext) {
        GratingSpecification state = iContext.getPlannerState().getGratingSpecification();
        // Legal values are set before the saved selection is copied in. With no saved
        // specification the fields keep their current values, but the model still becomes
        // editable.
        fGratingFilter.setLegalValues(iContext.availableGratingFilters());
        if (state != null) {
            fAllowContamination.set(state.getAllowContamination());
            fGratingFilter.set(ImmutableSet.copyOf(state.getGratings()));
            fMultiplexingLimit.set(state.getMultiplexLimit());
        }
        setEditable(true);
    }

    @Override
    public void updateOnNullContext() {
        setEditable(false);
    }

    public List<GratingFilter> getSelected() {
        return ImmutableList.copyOf(fGratingFilter.get());
    }

    List<Grating> getSelectedGratings() {
        // Each selected grating/filter maps to its grating, so the list can name one grating more
        // than once.
        return getSelected().stream()
                .map(GratingFilter::getGrating)
                .collect(Collectors.toList());
    }

    public void setSelected(List<GratingFilter> iSelectedGratings) {
        fGratingFilter.set(ImmutableSet.copyOf(iSelectedGratings));
    }

    @CosiConstraint(priority = 20)
    private void cosiSpectralOverlapDiagnostic() {
        // Runs only once the model has a parent. With no context, or no diagnostic text, the
        // Optional is empty and the diagnostic is ensured with empty texts and a false flag.
        if ((getParent() != null)) {
            Optional<Tuple2<String, String>> lText = Optional.ofNullable(getContext())
                    .map(MptUIContext::getActionProvider)
                    .flatMap(a -> a.gratingSelectionDiagnostic(getSelectedGratings(), allowContamination()));
            DiagnosticManager.ensureDiagnostic(
                    fGratingFilter,
                    "Contamination Warning",
                    this,
                    Severity.WARNING,
                    lText.map(Tuple2::getFirst).orElse(""),
                    lText.map(Tuple2::getSecond).orElse(""),
                    lText.isPresent());
        }
    }

    @CosiConstraint
    private void cosiMultiplexingLimit() {
        // With row sharing on and only non-prism filters chosen, the separation stays editable.
        // Turning sharing off or adding a prism disables the field and sets it to null.
        boolean hasPrism = fGratingFilter.get().stream().anyMatch(GratingFilter::isPrism);
        boolean editable = allowContamination() && !hasPrism;
        fMultiplexingLimit.setEditable(editable);
        if (!editable) {
            fMultiplexingLimit.set(null);
        }
    }

}
