/*
 * Lays out a masking form with one column for the primary mask and one for the filler mask. A
 * header row comes first, then rows of paired editors for the mask and for three spectrum
 * constraints, each constraint with explanatory text. Available-shutter editors and one export
 * button under each column follow. The import and export buttons get their actions from the form
 * model on every build. A rebuild is requested only when the model and both of its
 * available-shutter values are non-null.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.mptui.model.MaskingModel;
import edu.belsavel.tina.form.TinaFormBuilder;

import javax.swing.JButton;

public class MaskingModelFormBuilder extends TinaFormBuilder<MaskingModel> {
    /**
     * The buttons are created once and reused, and each build reassigns their actions.
     */
    final private JButton fImportMaskButton = new JButton();
    final private JButton fExportPrimaryMaskButton = new JButton();
    final private JButton fExportFillerMaskButton = new JButton();

    @Override
    protected String getColumnSpec() {
        return "right:max(85dlu;pref), "
                + "5dlu,"
                + "fill:max(50dlu;pref), "  // Primary column
                + "3dlu, "
                + "fill:max(50dlu;pref), "  // Filler column
                + "3dlu, "
                + "left:max(10dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {
        // An offset of 2 skips the label column and its gap, so the headers land above the Primary
        // and Filler columns.
        setLeadingColumnOffset(2);
        appendFieldLabel("Primary", 1);
        appendFieldLabel("Filler", 1);
        nextLine();
        // Reset so that each following row begins with its label in the first column.
        setLeadingColumnOffset(0);

        appendFieldLabel("Mask");
        // Editor keys are the row label joined with "Primary" or "Filler", for example "No
        // GapsPrimary".
        appendFieldEditor("Primary", 1);
        appendFieldEditor("Filler", 1);

        fImportMaskButton.setAction(getFormModel().getImportMaskAction());
        // The import button occupies the last, growing column of the mask row.
        append(fImportMaskButton, 1);
        nextLine();

        appendFieldLabel("No Gaps");
        appendFieldEditor("No GapsPrimary", 1);
        appendFieldEditor("No GapsFiller", 1);
        appendExplanatoryText("Spectrum must not extend into or through the detector gap", -1000);
        nextLine();

        appendFieldLabel("No Red Cutoff");
        appendFieldEditor("No Red CutoffPrimary", 1);
        appendFieldEditor("No Red CutoffFiller", 1);
        appendExplanatoryText("Red end of spectrum must not extend beyond the right edge of the NRS2 detector", -1000);
        nextLine();

        appendFieldLabel("No Blue Cutoff");
        appendFieldEditor("No Blue CutoffPrimary", 1);
        appendFieldEditor("No Blue CutoffFiller", 1);
        appendExplanatoryText("Blue end of spectrum must not extend beyond the left edge of the NRS1 detector", -1000);
        nextLine();

        appendFieldLabel("Available Shutters");
        appendFieldEditor("Available Primary Shutters", 1);
        appendFieldEditor("Available Filler Shutters", 1);
        nextLine();

        // Indented like the header row, so each export button sits under its own column.
        setLeadingColumnOffset(2);
        fExportPrimaryMaskButton.setAction(getFormModel().getExportPrimaryMaskAction());
        fExportFillerMaskButton.setAction(getFormModel().getExportFillerMaskAction());
        append(fExportPrimaryMaskButton, 1);
        append(fExportFillerMaskButton, 1);

        nextLine();

    }

    @Override
    protected boolean shouldRebuildForm() {
        // The checks short-circuit, so the shutter getters are never called on a null model.
        return getFormModel() != null && getFormModel().getAvailablePrimaryShutters() != null && getFormModel().getAvailableFillerShutters() != null;
    }
}
