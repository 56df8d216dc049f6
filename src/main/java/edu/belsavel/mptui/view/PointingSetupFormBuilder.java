/*
 * Builds the pointing setup form, choosing its rows from the PointingSetup state: whether it nods,
 * and which pointing mode is active. Grid search mode always shows the fixed-dither field; when
 * fixed dithers are on, it adds an editable table of shutter offsets and the partial-completion
 * options. Fixed pointing mode adds an editable RA/Dec table and the same options with different
 * labels. Each table is bound to the model's child elements and gets add, remove and ordering
 * controls from a creation action. shouldRebuildForm reads the state these choices depend on.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.jwst.msa.instrument.MSA_SLITLET;
import edu.belsavel.mptui.model.PointingSetup;
import edu.belsavel.mptui.model.ShutterOffsetTde;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.form.table.DocumentElementTableControls;
import edu.belsavel.tina.model.TinaDocumentElement;

import javax.swing.JLabel;

public class PointingSetupFormBuilder extends TinaFormBuilder<PointingSetup> {

    private static final String MINIMUM_DITHER_POINTS = "Minimum Dither Points";
    private static final String MINIMUM_POINTINGS = "Minimum Pointings";

    @Override
    protected String getColumnSpec() {
        // Same eleven-column pattern as the planner tab, except the third and fourth content
        // columns start from 30dlu instead of 10dlu.
        return "right:max(85dlu;pref), 5dlu," +
               "fill:max(80dlu;pref), 3dlu, " +
               "left:max(30dlu;pref), 3dlu, " +
               "fill:max(30dlu;pref), 3dlu, " +
               "fill:max(80dlu;pref), " +
               "3dlu, " +
               "left:max(80dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {

        appendFieldRow("Pointing Mode", 1);

        appendEditorAndLabel("Nod in slitlet", 1);
        // When nodding, the number-of-nods editor is followed by a grey label. A slitlet larger
        // than one gives "exposures"; a null slitlet or a size of one gives "exposure". With
        // nodding off, a fixed single-exposure note is shown instead.
        if (getFormModel().doesNod()) {
            appendFieldEditor("Number of Nods", 1);
            final MSA_SLITLET slitlet = getFormModel().getSlitSetup().getSlitlet();
            append(new JLabel(String.format("<html><font color=#404040>%s per configuration.",
                    (slitlet != null && slitlet.size() > 1) ? "exposures" : "exposure")), -1000);
        } else {
            appendExplanatoryText("1 exposure per configuration.", -1000);
        }

        if (getFormModel().isGridSearchMode()) {

            appendFieldLabel("Fixed Dithers");
            appendFieldEditor("Fixed Dithers", 1);
            // The recommendation appears only with fixed dithers on; otherwise an empty string is
            // appended in its place.
            appendExplanatoryText(getFormModel().isFixedDither() ? "Short dithers recommended" : "", -1000);

            if (getFormModel().isFixedDither()) {
                appendSlitletsTable();

                nextLine();
                // The offset moves the partial-completion rows two columns in, and it is set back
                // to 0 at the end of the block so that rows added later start in the first column
                // again.
                setLeadingColumnOffset(2);
                appendCheckboxWithLabel("Partially Completed Primaries", 3);
                appendFieldLabel(MINIMUM_DITHER_POINTS);
                appendFieldEditor("Minimum Dither Points (Primaries)", 1);
                nextLine();
                appendCheckboxWithLabel("Partially Completed Fillers", 3);
                appendFieldLabel(MINIMUM_DITHER_POINTS);
                appendFieldEditor("Minimum Dither Points (Fillers)", 1);

                nextLine();
                setLeadingColumnOffset(0);
            }
        } else if (getFormModel().isFixedPointingMode()) {
            // The table helper ends with nextLine(1), so the checkbox rows below start on a fresh
            // line without another nextLine call here.
            appendFixedPointingsTable();

            setLeadingColumnOffset(2);
            appendCheckboxWithLabel("Partially Completed Primaries", 3);
            // The label reads "Minimum Pointings", but the editors are bound to the same "Minimum
            // Dither Points" fields that the grid search branch uses.
            appendFieldLabel(MINIMUM_POINTINGS);
            appendFieldEditor("Minimum Dither Points (Primaries)", 1);
            nextLine();
            appendCheckboxWithLabel("Partially Completed Fillers", 3);
            appendFieldLabel(MINIMUM_POINTINGS);
            appendFieldEditor("Minimum Dither Points (Fillers)", 1);
            nextLine();
            setLeadingColumnOffset(0);
        }
    }

    private void appendFixedPointingsTable() {

        // add table
        DocumentElementColumnModel lColumnModel = makeFixedPointingColumnModel();
        // Rows are the FixedPointingTDE children of the fixed-pointing container, shown with
        // diagnostics and row-number columns ahead of the RA and Dec columns.
        DocumentElementRowModel<PointingSetup.FixedPointingTDE> lRowModel =
                new DocumentElementRowModel<>(getFormModel().getFixedPointingContainer(), PointingSetup.FixedPointingTDE.class, lColumnModel);

        lRowModel.setTableAllowsEditing(true);

        // add a table
        DocumentElementJTable lTable = new DocumentElementJTable(lRowModel);

        // add a table with buttons to add and remove and other things
        DocumentElementTableControls lControls =
                new DocumentElementTableControls(lTable, getFormModel().getFixedPointingContainer().getFactory(), FormFactory.getContext());

        lControls.setTablePreferredSize(200, 120);
        lControls.setShowOrderingButtons(true);
        lControls.setShowRemoveButton(true);

        appendFieldLabel("Fixed Pointings");
        addTdeToCurrentLabelAndSeparator(getFormModel().getFixedPointingContainer());
        append(lControls, -1000);

        nextLine(1);
    }

    private DocumentElementColumnModel makeFixedPointingColumnModel() {
        return DocumentElementColumnModel.makeDocumentElementColumnModel(
                new DocumentElementColumnModel.SpecialColumn[] {
                        DocumentElementColumnModel.SpecialColumn.DIAGNOSTICS,
                        DocumentElementColumnModel.SpecialColumn.ROW_NUMBER },
                new String[] { "RA", "Dec" });
    }

    private void appendSlitletsTable() {

        // add table
        DocumentElementColumnModel lCols = DocumentElementColumnModel.makeDocumentElementColumnModel(
                new DocumentElementColumnModel.SpecialColumn[] { DocumentElementColumnModel.SpecialColumn.ROW_NUMBER },
                new String[] { "Dispersion (shutters)", "Cross-Dispersion (shutters)" });
        // Unlike the fixed-pointing table, the rows here are the ShutterOffsetTde children of the
        // PointingSetup element itself, and new rows come from its dither offset creation action.
        DocumentElementRowModel<ShutterOffsetTde> lRows =
                new DocumentElementRowModel<>((TinaDocumentElement) getFormModel(), ShutterOffsetTde.class, lCols);
        lRows.setTableAllowsEditing(true);

        // add a table
        DocumentElementJTable lTable = new DocumentElementJTable(lRows);

        // add a table with buttons to add and remove and other things
        DocumentElementTableControls lControls =
                new DocumentElementTableControls(lTable, getFormModel().fDitherOffsetCreationAction, FormFactory.getContext());
        lControls.setTablePreferredSize(60, 100);
        lControls.setShowRemoveButton(true);
        lControls.setShowOrderingButtons(true);
        // Remove and reorder buttons are shown, and duplicating a row is turned off.
        lControls.setShowDuplicateButton(false);

        nextLine();
        appendFieldLabel("Pattern");
        append(lControls, 7);
        nextLine();
        // The empty label takes the first cell of the row, so the count text starts one cell in.
        append(new JLabel());
        // The count is the number of fixed dither offsets, and only a size above one gives the
        // plural: 4 gives "4 configurations per target set.", while 1 or 0 gives "configuration".
        appendExplanatoryText(String.format("%s %s per target set.",
                getFormModel().getFixedDitherOffsets().size(),
                (getFormModel().getFixedDitherOffsets().size() > 1) ? "configurations" : "configuration"), -1000);
    }

    @Override
    protected boolean shouldRebuildForm() {
        // The results are discarded; these reads cover the values that change which rows and text
        // appending builds. It returns true whenever a model is attached and false only for a null
        // model.
        if (getFormModel() != null) {
            // Make sure that these get into the appropriate listeners
            getFormModel().doesNod();
            getFormModel().isFixedDither();
            getFormModel().isPartiallyCompletedPrimaries();
            getFormModel().getFixedDitherOffsets();
            getFormModel().getPointingMode();
            return true;
        } else {
            return false;
        }
    }
}
