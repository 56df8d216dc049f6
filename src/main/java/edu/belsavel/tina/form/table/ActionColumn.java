/*
 * Puts a button in every row of a column. The column's value for a row is the Action the subclass
 * gives for that row's element. A single shared renderer button paints the action's name and
 * enabled state. An editor button with the same look takes the click. Because every row reports
 * itself editable, the table passes the click to the editor, which ends editing and then runs the
 * action.
 */
package edu.belsavel.tina.form.table;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A column of buttons, one per row, each running the action the subclass gives for the row's
 * element. The buttons work also in tables that do not allow editing.
 */
public abstract class ActionColumn<T> extends DocumentElementColumn<T> {

    protected ActionColumn(String iTitle) {
        super(iTitle);
        setCellRenderer(new ButtonRenderer());
        setCellEditor(new ButtonEditor());
    }

    /** The action of the row's button. */
    protected abstract Action getAction(T iElementToGetActionFor);

    @Override
    public Object getValue(List<? extends T> iRows, int iRow) {
        return getAction(iRows.get(iRow));
    }

    @Override
    public boolean isEditable(T iElement) {
        // True for every element, so a click on any row starts the button editor, which is what
        // receives the press.
        return true;
    }

    private static final class ButtonRenderer implements TableCellRenderer {

        private final JButton fButton = new JButton();

        @Override
        public Component getTableCellRendererComponent(JTable iTable, Object iValue, boolean iIsSelected,
                boolean iHasFocus, int iRow, int iColumn) {
            Action lAction = (Action) iValue;
            // A row whose action is null gets an empty, disabled button.
            fButton.setText(lAction == null ? "" : String.valueOf(lAction.getValue(Action.NAME)));
            fButton.setEnabled(lAction != null && lAction.isEnabled());
            return fButton;
        }
    }

    private static final class ButtonEditor extends AbstractCellEditor implements TableCellEditor {

        private final JButton fButton = new JButton();
        private Action fAction = null;

        ButtonEditor() {
            fButton.addActionListener(iEvent -> {
                // Keeps the action before stopCellEditing makes the table leave editing; the
                // action then runs after editing has ended, and only if it is still enabled when
                // clicked.
                Action lAction = fAction;
                stopCellEditing();
                if (lAction != null && lAction.isEnabled()) {
                    lAction.actionPerformed(iEvent);
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable iTable, Object iValue, boolean iIsSelected, int iRow,
                int iColumn) {
            fAction = (Action) iValue;
            fButton.setText(fAction == null ? "" : String.valueOf(fAction.getValue(Action.NAME)));
            fButton.setEnabled(fAction != null && fAction.isEnabled());
            return fButton;
        }

        @Override
        public Object getCellEditorValue() {
            return fAction;
        }
    }
}
