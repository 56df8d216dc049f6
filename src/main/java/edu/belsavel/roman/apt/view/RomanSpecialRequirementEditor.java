/*
 * Lets a table cell open a special requirement's form in a separate dialog instead of editing in
 * place. When editing starts, the editor finds the row's requirement through the table's row
 * model. After the current event, it opens the dialog near the table's window and ends the cell
 * edit. At most one dialog is kept per editor: opening another disposes the previous one.
 */
package edu.belsavel.roman.apt.view;

import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirement;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.table.DocumentElementRowModel;
import edu.belsavel.tina.view.TinaDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Edits a special requirement of the special requirements table: its form opens in a window of its
 * own, next to the table, and the cell shows the requirement meanwhile. The edit of the cell ends
 * at once; the window stays until closed.
 */
public class RomanSpecialRequirementEditor extends AbstractCellEditor implements TableCellEditor {

    private final SrDelegatorFormBuilder fBuilder;
    /**
     * The dialog opened most recently, or null; it is disposed before the next one opens.
     */
    private TinaDialog fDialog = null;

    public RomanSpecialRequirementEditor(SrDelegatorFormBuilder iBuilder) {
        fBuilder = iBuilder;
    }

    @Override
    public Component getTableCellEditorComponent(JTable iTable, Object iValue, boolean iIsSelected, int iRow,
            int iColumn) {
        // Only rows of a DocumentElementRowModel are mapped to a requirement; other models just
        // get the label.
        if (iTable.getModel() instanceof DocumentElementRowModel<?> lRows) {
            // The view row is converted to a model row, so sorting or filtering of the table does
            // not pick the wrong requirement.
            RomanSpecialRequirement lRequirement = (RomanSpecialRequirement) lRows.getElementAt(
                    iTable.convertRowIndexToModel(iRow));
            // Deferred so the table finishes installing this editor before the dialog opens and
            // stopCellEditing ends the edit.
            SwingUtilities.invokeLater(() -> {
                showForm(SwingUtilities.getWindowAncestor(iTable), lRequirement);
                stopCellEditing();
            });
        }
        // The label shows the cell's current value while the edit lasts.
        return new JLabel(String.valueOf(iValue));
    }

    @Override
    public Object getCellEditorValue() {
        // The cell yields no value, because the requirement is changed through its form and not
        // through the cell.
        return null;
    }

    private void showForm(Window iOwner, RomanSpecialRequirement iRequirement) {
        if (fDialog != null) {
            fDialog.dispose();
        }
        String lTitle = iRequirement.getRequirementNameForFormat();
        // The title names the parent of the form model's current source when one is set, e.g.
        // "Between for" followed by that parent.
        if (fBuilder.getFormModel() != null && fBuilder.getFormModel().getCurrentSrSource() != null) {
            lTitle += " for " + fBuilder.getFormModel().getCurrentSrSource().getParent();
        }
        TinaDialog lDialog = new TinaDialog(iOwner, lTitle);
        // Close disposes the local lDialog, so it always closes its own dialog even after fDialog
        // points at a newer one.
        fDialog = lDialog;
        JPanel lContent = new JPanel(new BorderLayout());
        lContent.add(FormFactory.getForm(iRequirement, null), BorderLayout.CENTER);
        JButton lClose = new JButton("Close");
        lClose.addActionListener(e -> lDialog.dispose());
        JPanel lButtons = new JPanel();
        lButtons.add(lClose);
        lContent.add(lButtons, BorderLayout.SOUTH);
        lDialog.setContentPane(lContent);
        lDialog.pack();
        lDialog.setLocationRelativeTo(iOwner);
        lDialog.setVisible(true);
    }
}
