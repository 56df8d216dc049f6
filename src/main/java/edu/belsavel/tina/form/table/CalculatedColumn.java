package edu.belsavel.tina.form.table;

import java.awt.Component;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A column whose text is calculated from the row's element, for an element (the delegatee) that
 * another part of the form edits for the row, e.g. the special requirements of a survey step.
 * The cell's tool tip names the delegatee; a cell whose row is not editable is greyed.
 */
public class CalculatedColumn<T> extends DocumentElementColumn<T> {

    private final IntFunction<?> fRowToDelegatee;
    private final Function<? super T, String> fLabel;
    private final Predicate<? super T> fEditable;

    public CalculatedColumn(String iTitle, IntFunction<?> iRowToDelegatee, Function<? super T, String> iLabel,
            Predicate<? super T> iEditable) {
        super(iTitle);
        fRowToDelegatee = iRowToDelegatee;
        fLabel = iLabel;
        fEditable = iEditable;
        setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable iTable, Object iValue, boolean iIsSelected,
                    boolean iHasFocus, int iRow, int iColumn) {
                JLabel lLabel = (JLabel) super.getTableCellRendererComponent(iTable, iValue, iIsSelected, iHasFocus,
                        iRow, iColumn);
                int lModelRow = iTable.convertRowIndexToModel(iRow);
                Object lDelegatee = fRowToDelegatee.apply(lModelRow);
                lLabel.setToolTipText(lDelegatee == null ? null : String.valueOf(lDelegatee));
                if (iTable.getModel() instanceof DocumentElementRowModel<?> lRows) {
                    lLabel.setEnabled(isRowEditable(lRows.getElementAt(lModelRow)));
                }
                return lLabel;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private boolean isRowEditable(Object iElement) {
        return fEditable.test((T) iElement);
    }

    @Override
    public Object getValue(List<? extends T> iRows, int iRow) {
        return fLabel.apply(iRows.get(iRow));
    }
}
