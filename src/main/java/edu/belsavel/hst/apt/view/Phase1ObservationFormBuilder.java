package edu.belsavel.hst.apt.view;

import edu.belsavel.hst.apt.model.Phase1Observation;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * Form of an HST Phase I observation: target, instrument set-ups, orbits and flags.
 */
public class Phase1ObservationFormBuilder extends TinaFormBuilder<Phase1Observation> {

    @Override
    protected void appendEditors() {
        appendFieldRow(Phase1Observation.TARGET, -1000);
        appendFieldRow(Phase1Observation.INSTRUMENT, -1000);
        appendFieldRow(Phase1Observation.INSTRUMENT_PARAMETERS, -1000);
        // This hint belongs to INSTRUMENT_PARAMETERS and must stay directly after it, because rows
        // are laid out in the order they are appended.
        appendExplanatoryTextRow("Set-ups separated by semicolons.");
        appendSeparator("Orbits");
        appendFieldRow(Phase1Observation.ORBITS, -1000);
        appendFieldRow(Phase1Observation.ITERATIONS, -1000);
        appendSeparator("Flags");
        appendFieldRow(Phase1Observation.TARGET_OF_OPPORTUNITY, -1000);
        appendFieldRow(Phase1Observation.CARRY_OVER_TOO, -1000);
        appendFieldRow(Phase1Observation.COORDINATED_PARALLEL, -1000);
        appendFieldRow(Phase1Observation.PURE_PARALLEL, -1000);
        appendFieldRow(Phase1Observation.CVZ, -1000);
        appendFieldRow(Phase1Observation.DUPLICATION, -1000);
        appendFieldRow(Phase1Observation.RELATIVE_ORIENT_LINK, -1000);
        appendFieldRow(Phase1Observation.NON_INTERRUPTIBLE, -1000);
        appendFieldRow(Phase1Observation.SPECIAL_FLAGS, -1000);
        // This is a plain text row listing the words for SPECIAL_FLAGS, not an editor. It stays
        // directly after that field so the two read together.
        appendExplanatoryTextRow("SHADOW, LOW-SKY, SAME ORIENT, ORIENT, BETWEEN, AFTER BY");
    }
}
