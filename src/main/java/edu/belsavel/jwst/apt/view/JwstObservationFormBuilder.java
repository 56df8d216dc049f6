/*
 * Builds the edit form of a JWST observation in call order. Identification, target, instrument,
 * template and filters come first, then the V3 PA limits and the after/before timing rows under a
 * "Special Requirements" separator.
 */
package edu.belsavel.jwst.apt.view;

import edu.belsavel.jwst.apt.model.JwstObservation;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * Form of a JWST observation: what it observes, then the scheduling requirements of its visits.
 */
public class JwstObservationFormBuilder extends TinaFormBuilder<JwstObservation> {

    @Override
    protected void appendEditors() {
        appendFieldRow(JwstObservation.NUMBER, -1000);
        appendFieldRow(JwstObservation.LABEL, -1000);
        appendFieldRow(JwstObservation.TARGET, -1000);
        appendFieldRow(JwstObservation.INSTRUMENT, -1000);
        appendFieldRow(JwstObservation.TEMPLATE, -1000);
        appendFieldRow(JwstObservation.FILTERS, -1000);
        // Every row after this call belongs to the special-requirements section.
        appendSeparator("Special Requirements");
        appendFieldRow(JwstObservation.V3PA_MIN, -1000);
        appendFieldRow(JwstObservation.V3PA_MAX, -1000);
        appendFieldRow(JwstObservation.AFTER, -1000);
        appendFieldRow(JwstObservation.BEFORE, -1000);
    }
}
