package edu.belsavel.hst.apt.view;

import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * Form of an HST visit: its number, which shows the visit's diagnostics, and its special
 * requirements.
 */
public class HstVisitSpecificationFormBuilder extends TinaFormBuilder<HstVisitSpecification> {

    @Override
    protected void appendEditors() {
        appendFieldRow(HstVisitSpecification.NUMBER, -1000);
        // The visit's own diagnostics (e.g. the Orbit Planner's) and those of its exposures.
        addTdeToCurrentLabelAndSeparator(getFormModel());
        appendSeparator("Special Requirements");
        appendFieldRow(HstVisitSpecification.PCS_MODE, -1000);
        appendFieldRow(HstVisitSpecification.CVZ, -1000);
        appendFieldRow(HstVisitSpecification.AFTER_VISIT, -1000);
    }
}
