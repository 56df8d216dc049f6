/*
 * Builds the solar system target form as field rows in call order, with an explanatory text row
 * placed right after each of the two fields whose free-text format it describes.
 */
package edu.belsavel.hst.apt.view;

import edu.belsavel.apt.model.Target;
import edu.belsavel.hst.apt.model.HstSolarSystemTarget;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * Form of an HST solar system target.
 */
public class HstSolarSystemTargetFormBuilder extends TinaFormBuilder<HstSolarSystemTarget> {

    @Override
    protected void appendEditors() {
        appendFieldRow(Target.NAME, -1000);
        appendFieldRow(HstSolarSystemTarget.DESCRIPTION, -1000);
        appendFieldRow(HstSolarSystemTarget.LEVEL1, -1000);
        // Explanatory rows go where they are called, so moving the LEVEL1 row without this line
        // would separate the hint from its field.
        appendExplanatoryTextRow("For example STD=JUPITER, COMET=1P or ASTEROID=433.");
        appendFieldRow(HstSolarSystemTarget.EPHEMERIS, -1000);
        appendExplanatoryTextRow("Positions over the observing time for the Bright Object Tool: \"date RA Dec\" entries separated by \";\".");
    }
}
