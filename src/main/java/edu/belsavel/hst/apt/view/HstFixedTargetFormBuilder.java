/*
 * Builds the fixed target editor form as field rows in call order: the position rows first, then
 * two groups under the Proper Motion and Fluxes separators.
 */
package edu.belsavel.hst.apt.view;

import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.Target;
import edu.belsavel.hst.apt.model.HstFixedTarget;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * Form of an HST fixed target: name and position, proper motion, and fluxes.
 */
public class HstFixedTargetFormBuilder extends TinaFormBuilder<HstFixedTarget> {

    @Override
    protected void appendEditors() {
        // NAME and COORDINATES are constants of the general Target and FixedTarget classes, and
        // the rest belong to HstFixedTarget, so inherited and HST-only properties share one form.
        appendFieldRow(Target.NAME, -1000);
        appendFieldRow(FixedTarget.COORDINATES, -1000);
        appendFieldRow(HstFixedTarget.EQUINOX, -1000);
        appendSeparator("Proper Motion");
        appendFieldRow(HstFixedTarget.RA_PM, -1000);
        appendFieldRow(HstFixedTarget.DEC_PM, -1000);
        appendFieldRow(HstFixedTarget.EPOCH, -1000);
        appendSeparator("Fluxes");
        appendFieldRow(HstFixedTarget.MAGNITUDE, -1000);
        appendFieldRow(HstFixedTarget.MAGNITUDE_UNCERTAINTY, -1000);
        appendFieldRow(HstFixedTarget.FLUXES, -1000);
    }
}
