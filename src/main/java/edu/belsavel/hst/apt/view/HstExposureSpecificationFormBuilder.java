/*
 * Lays out the exposure editor form from top to bottom in the order of the calls in appendEditors,
 * with separators that group the field rows under Instrument, Optional Parameters and Time.
 */
package edu.belsavel.hst.apt.view;

import edu.belsavel.hst.apt.model.HstExposureSpecification;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * Form of an HST exposure: target, instrument set-up and time.
 */
public class HstExposureSpecificationFormBuilder extends TinaFormBuilder<HstExposureSpecification> {

    @Override
    protected void appendEditors() {
        appendFieldRow(HstExposureSpecification.NUMBER, -1000);
        appendFieldRow(HstExposureSpecification.TARGET, -1000);
        appendSeparator("Instrument");
        appendFieldRow(HstExposureSpecification.CONFIG, -1000);
        appendFieldRow(HstExposureSpecification.OPMODE, -1000);
        appendFieldRow(HstExposureSpecification.APERTURE, -1000);
        appendFieldRow(HstExposureSpecification.SPECTRAL_ELEMENT, -1000);
        appendSeparator("Optional Parameters");
        // The optional parameters are not field rows of the exposure. appendForm takes the
        // container object the form model returns and shows it as a nested form between the
        // instrument and time rows.
        appendForm(getFormModel().getOpOptionalParameterContainer(), -1000);
        appendSeparator("Time");
        appendFieldRow(HstExposureSpecification.EXPOSURE_TIME, -1000);
        appendFieldRow(HstExposureSpecification.ITERATIONS, -1000);
    }
}
