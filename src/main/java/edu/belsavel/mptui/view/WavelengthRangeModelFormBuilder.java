package edu.belsavel.mptui.view;

import edu.belsavel.mptui.model.WavelengthRangeModel;
import edu.belsavel.tina.form.TinaFormBuilder;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

/**
 * The wavelength range check boxes: a row for the primary sources and a row for the fillers,
 * one box for each of the catalog's five wavelength ranges.
 */
public class WavelengthRangeModelFormBuilder extends TinaFormBuilder<WavelengthRangeModel> {

    private static final List<String> PRIMARY_RANGES = List.of(
            WavelengthRangeModel.PRIMARY_RANGE1, WavelengthRangeModel.PRIMARY_RANGE2, WavelengthRangeModel.PRIMARY_RANGE3,
            WavelengthRangeModel.PRIMARY_RANGE4, WavelengthRangeModel.PRIMARY_RANGE5);
    private static final List<String> FILLER_RANGES = List.of(
            WavelengthRangeModel.FILLER_RANGE1, WavelengthRangeModel.FILLER_RANGE2, WavelengthRangeModel.FILLER_RANGE3,
            WavelengthRangeModel.FILLER_RANGE4, WavelengthRangeModel.FILLER_RANGE5);

    @Override
    protected String getColumnSpec() {
        return "right:max(85dlu;pref), 5dlu, left:pref, 3dlu, left:pref, 3dlu, left:pref, 3dlu, left:pref, 3dlu, left:pref:grow";
    }

    @Override
    protected void appendEditors() {
        appendRow("Primary Sources", PRIMARY_RANGES);
        appendRow("Filler Sources", FILLER_RANGES);
    }

    /** The label, then a box named "Range n" for each field. */
    private void appendRow(String iLabel, List<String> iFields) {
        append(new JLabel(iLabel), 1);
        for (int i = 0; i < iFields.size(); i++) {
            Component lEditor = appendFieldEditor(iFields.get(i), 1);
            if (lEditor instanceof AbstractButton lButton) {
                lButton.setText(WavelengthRangeModel.WAVELENGTH_RANGE1.replace("1", Integer.toString(i + 1)));
            }
        }
        nextLine();
    }
}
