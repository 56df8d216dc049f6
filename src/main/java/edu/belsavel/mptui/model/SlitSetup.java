/*
 * Holds the MSA slitlet choice and the source centering (sweet spot) constraint as two selections
 * with fixed legal values and defaults. It exposes both through getSpecification and derives the
 * allowed nod counts from the chosen slitlet. Context updates re-enable editing and load values
 * from the planner's slit specification, while a null context disables editing.
 */
package edu.belsavel.mptui.model;

import com.google.common.collect.ImmutableList;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.view.SlitSetupFormBuilder;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

public class SlitSetup extends MptUIModelImpl {

    public static final String SLITLET = "Slitlet";
    public static final String SWEET_SPOT_SIZE = "Source Centering Constraint";

    static {
        FormFactory.registerFormBuilder(SlitSetup.class, new SlitSetupFormBuilder());
    }

    /**
     * Legal slitlets run from five shutters down to one. Each value's identifier is its enum
     * constant name.
     */
    private final CosiConstrainedSelection<MSA_SLITLET> fSlitlet=
              CosiConstrainedSelection.builder(this, SLITLET, true)
              .setLegalValues(ImmutableList.of(MSA_SLITLET.FIVE_SHUTTER, MSA_SLITLET.THREE_SHUTTER, MSA_SLITLET.TWO_SHUTTER, MSA_SLITLET.ONE_SHUTTER))
              .setInitialValue(DEFAULT_SLIT)
              .setUIdGenerator(value -> ((Enum<?>) value).name())
              .build();

    private final CosiConstrainedSelection<SWEETSPOT_THROUGHPUT> fSweetSpot =
            CosiConstrainedSelection.builder(this, SWEET_SPOT_SIZE, true)
            .setLegalValues(ImmutableList.of(SWEETSPOT_THROUGHPUT.PERCENT_0, SWEETSPOT_THROUGHPUT.PERCENT_25, SWEETSPOT_THROUGHPUT.PERCENT_50, SWEETSPOT_THROUGHPUT.PERCENT_75,SWEETSPOT_THROUGHPUT.PERCENT_90))
            .setInitialValue(DEFAULT_SWEET_SPOT)
            .setUIdGenerator(value -> ((Enum<?>) value).name())
            .build();

    public SlitSetup() {
        setProperties(fSlitlet, fSweetSpot);
        Cosi.completeInitialization(this, SlitSetup.class);
    }

    public MSA_SLITLET getSlitlet() { return fSlitlet.get(); }
    public SWEETSPOT_THROUGHPUT getSweetSpotThroughput() { return fSweetSpot.get(); }

    /**
     * Returns the selected slitlet's nod counts, or a single option of 1 when no slitlet is
     * specified.
     */
    public Collection<Integer> nodOptions() {
        return fSlitlet.isSpecified()
                ? fSlitlet.get().getNods()
                : Collections.singletonList(1);
    }

    /**
     * Wraps the current selections as they are. Neither value is checked here.
     */
    public SlitletSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> getSpecification() {
        MSA_SLITLET slitlet = fSlitlet.get();
        SWEETSPOT_THROUGHPUT sweetspot = fSweetSpot.get();
        return new SlitletSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT>(slitlet, sweetspot);
    }

    /**
     * These static constants are initialized at class load, before any instance field initializer
     * runs, so their position after fSlitlet still gives fSlitlet a non-null initial value.
     */
    private static final MSA_SLITLET DEFAULT_SLIT = MSA_SLITLET.THREE_SHUTTER;
    private static final SWEETSPOT_THROUGHPUT DEFAULT_SWEET_SPOT = SWEETSPOT_THROUGHPUT.PERCENT_25;

    @Override
    public void updateFromContext(MptUIContext iContext) {
        fSlitlet.setEditable(true);
        fSweetSpot.setEditable(true);

        final SlitletSpecification<MSA_SLITLET, SWEETSPOT_THROUGHPUT> plannerState = iContext.getPlannerState().getSlitSpecification();
        // With no saved slit specification, the current selections stay. A saved specification's
        // null slitlet or sweet spot falls back to the defaults, for example THREE_SHUTTER and
        // PERCENT_25.
        if (plannerState != null) {
            fSlitlet.set(Optional.ofNullable(plannerState.getSlitlet()).orElse(DEFAULT_SLIT));
            fSweetSpot.set(Optional.ofNullable(plannerState.getSweetSpot()).orElse(DEFAULT_SWEET_SPOT));
        }
    }

    @Override
    public void updateOnNullContext() {
        fSlitlet.setEditable(false);
        fSweetSpot.setEditable(false);
    }
}
