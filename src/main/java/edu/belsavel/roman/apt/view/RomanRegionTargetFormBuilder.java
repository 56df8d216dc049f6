package edu.belsavel.roman.apt.view;

import edu.belsavel.apt.model.Target;
import edu.belsavel.roman.apt.model.RomanRegionTarget;
import edu.belsavel.tina.form.TinaFormBuilder;

/**
 * The form of a region target: its number, name and the vertices of its region.
 */
public class RomanRegionTargetFormBuilder extends TinaFormBuilder<RomanRegionTarget> {

    @Override
    protected void appendEditors() {
        appendFieldRow(RomanRegionTarget.NUMBER, -1000);
        appendFieldRow(Target.NAME, -1000);
        appendFieldRow(RomanRegionTarget.REGION_POINTS, -1000);
        appendExplanatoryTextRow("Vertices in order, each \"RA Dec\" in degrees, separated by commas.");
        // tiling panel (M)
        append(new edu.belsavel.mosaic.fx.RegionTilingPanel(getFormModel()), -1000);
        nextLine();
    }
}
