/*
 * Builds a form holding one editable table of the slit search sources kept in the form model's
 * slit source container. appendEditors hands off to appendSlitSourceTable, which stacks a column
 * model, a row model over that container, a table and its controls, then appends them under a
 * "Slit Sources" label. The form is rebuilt only while a model is present.
 */
package edu.belsavel.mptui.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.mptui.model.SlitSearchModel;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.form.table.DocumentElementTableControls;

public class SlitSearchFormBuilder extends TinaFormBuilder<SlitSearchModel> {

    public SlitSearchFormBuilder() {
        Cosi.completeInitialization(this, SlitSearchFormBuilder.class);
    }

    @Override
    protected String getColumnSpec() {
        return "right:max(85dlu;pref), 5dlu,fill:max(300dlu;pref)";
    }

    @Override
    protected boolean shouldRebuildForm() {
        // appendSlitSourceTable reads getFormModel() with no null checks, so building is allowed
        // only once a model is attached.
        return getFormModel() != null;
    }

    @Override
    protected void appendEditors() {
        appendSlitSourceTable();
    }

    /**
     * The pieces must be made in this order, since each wraps the previous one: the row model
     * needs the column model, the table needs the row model, and the controls need the table.
     */
    private void appendSlitSourceTable() {

        // Make a column model with diagnostics and row number columns.
        final DocumentElementColumnModel lColumnModel = makeSlitSourceColumn();

        // Make a row model whose document elements correspond to slit search sources.
        final DocumentElementRowModel<SlitSearchModel.SlitSourceTde> lRowModel =
                new DocumentElementRowModel<>(getFormModel().getSlitSourceContainer(), SlitSearchModel.SlitSourceTde.class, lColumnModel);

        // Make the rows of the table editable.
        lRowModel.setTableAllowsEditing(true);

        // Make the table.
        final DocumentElementJTable lTable = new DocumentElementJTable(lRowModel);

        // Make table controls.
        final DocumentElementTableControls lControls =
                new DocumentElementTableControls(lTable,
                        getFormModel().getSlitSourceContainer().getFactory(), FormFactory.getContext());
        lControls.setTablePreferredSize(200, 120);
        lControls.setShowOrderingButtons(true);
        lControls.setShowRemoveButton(true);

        appendFieldLabel("Slit Sources");
        addTdeToCurrentLabelAndSeparator(getFormModel().getSlitSourceContainer());
        append(lControls, -1000);
        nextLine(1);
    }

    private DocumentElementColumnModel makeSlitSourceColumn() {
        // The special columns come first, diagnostics then row number, followed by the named
        // "Source" and "Slit" columns.
        return DocumentElementColumnModel.makeDocumentElementColumnModel(
                new DocumentElementColumnModel.SpecialColumn[]{DocumentElementColumnModel.SpecialColumn.DIAGNOSTICS,
                DocumentElementColumnModel.SpecialColumn.ROW_NUMBER}, new String[]{"Source", "Slit"});
    }

}
