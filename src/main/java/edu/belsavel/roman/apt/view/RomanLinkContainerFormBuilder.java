/*
 * Builds the form of a link container as a table with one "Link" column. The usual insert and
 * duplicate buttons are replaced by one button per creation action of the container. Each button
 * creates an element of its kind. Remove and Edit stay available for the selected row.
 */
package edu.belsavel.roman.apt.view;

import edu.belsavel.roman.apt.model.links.RomanLink;
import edu.belsavel.roman.apt.model.links.RomanLinkContainer;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.table.CalculatedColumn;
import edu.belsavel.tina.form.table.DocumentElementColumnModel;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.form.table.DocumentElementTableControls;
import edu.belsavel.tina.model.CreationAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * The form of a plan's links: a table of the links with a button per kind of link; Edit shows the
 * selected link's form.
 */
public class RomanLinkContainerFormBuilder extends TinaFormBuilder<RomanLinkContainer> {

    @Override
    protected void appendEditors() {
        DocumentElementColumnModel lCols = DocumentElementColumnModel.makeDefaultDocumentElementColumnModel();
        // The column text comes from each link's toString.
        lCols.addColumn(new CalculatedColumn<RomanLink>("Link", row -> null, RomanLink::toString, l -> true));
        DocumentElementRowModel<RomanLink> lRows = new DocumentElementRowModel<>(getFormModel(), RomanLink.class, lCols);
        DocumentElementTableControls lControls = new DocumentElementTableControls(new DocumentElementJTable(lRows),
                FormFactory.getContext());
        // Each of the container's creation actions becomes a custom table button, in the order the
        // container lists them.
        lControls.setCustomActions(getFormModel().getCreationActions().stream()
                .map(RomanLinkContainerFormBuilder::toTableAction)
                .toArray(DocumentElementTableControls.CustomTableAction[]::new));
        // Adding is possible only through the per-kind buttons, so the generic insert and
        // duplicate buttons are hidden.
        lControls.setShowInsertButton(false);
        lControls.setShowDuplicateButton(false);
        lControls.setShowRemoveButton(true);
        lControls.setShowEditButton(true);
        lControls.setTablePreferredSize(600, 100);
        append(lControls, -1000);
        nextLine();
    }

    private static DocumentElementTableControls.CustomTableAction toTableAction(CreationAction<?> iAction) {
        DocumentElementTableControls.CustomTableAction lAction = new DocumentElementTableControls.CustomTableAction(
                String.valueOf(iAction.getValue(Action.NAME))) {
            @Override
            public void customAction(ActionEvent e) {
                // The button delegates entirely to the creation action, which creates and adds the
                // element.
                iAction.createElement();
            }
        };
        // The enabled state is read once, when the form is built, from the container's editable
        // flag; nothing here updates it afterwards.
        lAction.setEnabled(iAction.getContainer().isEditable());
        return lAction;
    }
}
