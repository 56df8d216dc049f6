/*
 * Builds the column model for a document element table and supplies the columns' renderers and the
 * field editor. The factory methods add special columns first, then one field column per name,
 * then any other columns. Because addColumn sets each column's model index to its position when it
 * is added, the row model can find a column by that index. Renderers and the editor do not rely on
 * the value the table passes them. Instead they fetch the row's element from the table's
 * DocumentElementRowModel, converting the view row to a model row so that a sorted table still
 * gets the right element. Diagnostic colours follow one rule: ERROR and above is red, WARNING is
 * orange, and any other severity is blue.
 */
package edu.belsavel.tina.form.table;

import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.table.TinaFieldEditor;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.Severity;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * The columns of a table of document elements: special columns (the row's diagnostics, the row
 * number), then one column per field name (the row element's field of that name, edited with
 * the field's usual editor), then any other columns.
 */
public class DocumentElementColumnModel extends DefaultTableColumnModel {

    public enum SpecialColumn {
        /** A mark in the colour of the worst diagnostic of the row's element and its children. */
        DIAGNOSTICS,
        /** The row number, from 1. */
        ROW_NUMBER
    }

    public static DocumentElementColumnModel makeDocumentElementColumnModel(SpecialColumn[] iSpecialColumns,
            String[] iFieldNames) {
        return makeDocumentElementColumnModel(iSpecialColumns, new DocumentElementColumn[0], iFieldNames);
    }

    /**
     * Columns are added in a fixed order. For example, specials {DIAGNOSTICS, ROW_NUMBER} with
     * fields {"a", "b"} get model indexes 0 to 3, and the other columns get indexes from 4 on.
     */
    public static DocumentElementColumnModel makeDocumentElementColumnModel(SpecialColumn[] iSpecialColumns,
            DocumentElementColumn<?>[] iOtherColumns, String[] iFieldNames) {
        DocumentElementColumnModel lModel = new DocumentElementColumnModel();
        for (SpecialColumn lSpecial : iSpecialColumns) {
            // Any entry other than DIAGNOSTICS gives a row number column, and an entry repeated in
            // the array adds a second column of the same kind.
            lModel.addColumn(lSpecial == SpecialColumn.DIAGNOSTICS ? new DiagnosticsColumn() : new RowNumberColumn());
        }
        lModel.addColumns(iFieldNames);
        for (DocumentElementColumn<?> lColumn : iOtherColumns) {
            lModel.addColumn(lColumn);
        }
        return lModel;
    }

    /** A model with the diagnostics column only. */
    public static DocumentElementColumnModel makeDefaultDocumentElementColumnModel() {
        return makeDocumentElementColumnModel(new SpecialColumn[] {SpecialColumn.DIAGNOSTICS}, new String[0]);
    }

    /** Adds a column for each field name. */
    public void addColumns(String[] iFieldNames) {
        for (String lName : iFieldNames) {
            addColumn(new FieldColumn(lName));
        }
    }

    /** Adds the column; its model index is its position. */
    @Override
    public void addColumn(TableColumn iColumn) {
        // The index is set before super.addColumn, while getColumnCount does not yet count the new
        // column, so it equals the column's position at the time it is added. Moving columns in
        // the view later leaves model indexes unchanged.
        iColumn.setModelIndex(getColumnCount());
        super.addColumn(iColumn);
    }

    private static String toolTipOf(TinaDocumentElement iElement) {
        // A null element, for example a row outside a DocumentElementRowModel, gets no tooltip.
        return iElement == null ? null : TinaFieldEditor.getToolTipText(iElement.getDiagnosticsIncludingChildren());
    }

    /**
     * Starts from NONE and replaces it only with a strictly greater severity, skipping null
     * severities. An empty list therefore gives NONE, and [WARNING, null, ERROR] gives ERROR.
     */
    private static Severity worstOf(List<Diagnostic> iDiagnostics) {
        Severity lWorst = Severity.NONE;
        for (Diagnostic lDiagnostic : iDiagnostics) {
            if (lDiagnostic.getSeverity() != null && lDiagnostic.getSeverity().compareTo(lWorst) > 0) {
                lWorst = lDiagnostic.getSeverity();
            }
        }
        return lWorst;
    }

    private static Color colorOf(Severity iSeverity) {
        // Callers pass only severities other than NONE, so blue marks whatever is below WARNING.
        return iSeverity.compareTo(Severity.ERROR) >= 0 ? Color.RED : iSeverity == Severity.WARNING ? Color.ORANGE
                : new Color(70, 110, 200);
    }

    private static final class DiagnosticsColumn extends DocumentElementColumn<TinaDocumentElement> {

        DiagnosticsColumn() {
            super("");
            setPreferredWidth(20);
            setMaxWidth(30);
            setCellRenderer(new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable iTable, Object iValue, boolean iIsSelected,
                        boolean iHasFocus, int iRow, int iColumn) {
                    // The renderer receives "" rather than the Severity, so the severity's own
                    // text never shows. The cell shows only the dot set below.
                    JLabel lLabel = (JLabel) super.getTableCellRendererComponent(iTable, "", iIsSelected, iHasFocus,
                            iRow, iColumn);
                    Severity lSeverity = (Severity) iValue;
                    lLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    lLabel.setText(lSeverity == null || lSeverity == Severity.NONE ? "" : "\u25CF");
                    if (lSeverity != null && lSeverity != Severity.NONE) {
                        lLabel.setForeground(colorOf(lSeverity));
                    }
                    // The tooltip lists the diagnostics of the element and its children, looked up
                    // through the table's model rather than taken from iValue.
                    lLabel.setToolTipText(toolTipOf(elementAt(iTable, iRow)));
                    return lLabel;
                }
            });
        }

        @Override
        public Object getValue(List<? extends TinaDocumentElement> iRows, int iRow) {
            // The value is a Severity, so the column's class below matches what the cell holds.
            return worstOf(iRows.get(iRow).getDiagnosticsIncludingChildren());
        }

        @Override
        public Class<?> getColumnClass() {
            return Severity.class;
        }
    }

    private static final class RowNumberColumn extends DocumentElementColumn<TinaDocumentElement> {

        RowNumberColumn() {
            super("#");
            setPreferredWidth(30);
            setMaxWidth(50);
        }

        @Override
        public Object getValue(List<? extends TinaDocumentElement> iRows, int iRow) {
            // The number is the model row plus one, so when the table is sorted the numbers move
            // with their rows.
            return iRow + 1;
        }

        @Override
        public Class<?> getColumnClass() {
            return Integer.class;
        }
    }

    /** The element of a view row of a document element table, or null. */
    private static TinaDocumentElement elementAt(JTable iTable, int iViewRow) {
        // A negative view row, or a table whose model is not a row model, gives null. Every caller
        // handles null.
        if (iTable.getModel() instanceof DocumentElementRowModel<?> lRows && iViewRow >= 0) {
            return lRows.getElementAt(iTable.convertRowIndexToModel(iViewRow));
        }
        return null;
    }

    /** The field of the row's element with the column's name. */
    private static final class FieldColumn extends DocumentElementColumn<TinaDocumentElement> {

        private final String fFieldName;

        FieldColumn(String iFieldName) {
            super(iFieldName);
            fFieldName = iFieldName;
            setCellRenderer(new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable iTable, Object iValue, boolean iIsSelected,
                        boolean iHasFocus, int iRow, int iColumn) {
                    // The text is the field's string form from getValueAsString, not the raw value
                    // that getValue returns for this cell.
                    TinaField<?> lField = fieldOf(elementAt(iTable, iRow));
                    JLabel lLabel = (JLabel) super.getTableCellRendererComponent(iTable,
                            lField == null ? "" : lField.getValueAsString(), iIsSelected, iHasFocus, iRow, iColumn);
                    List<Diagnostic> lDiagnostics = lField == null ? List.of() : lField.getDiagnostics();
                    Severity lWorst = worstOf(lDiagnostics);
                    // Without diagnostics the usual foreground is used, or the selection
                    // foreground when the row is selected. Any diagnostic overrides both with its
                    // severity colour.
                    lLabel.setForeground(lWorst == Severity.NONE ? (iIsSelected ? iTable.getSelectionForeground()
                            : iTable.getForeground()) : colorOf(lWorst));
                    lLabel.setToolTipText(TinaFieldEditor.getToolTipText(lDiagnostics));
                    return lLabel;
                }
            });
            setCellEditor(new FieldCellEditor());
        }

        private TinaField<?> fieldOf(TinaDocumentElement iElement) {
            // Gives null when the element is null and passes on whatever getProperty returns for a
            // missing name.
            return iElement == null ? null : iElement.getProperty(fFieldName);
        }

        @Override
        public Object getValue(List<? extends TinaDocumentElement> iRows, int iRow) {
            TinaField<?> lField = fieldOf(iRows.get(iRow));
            if (lField == null) {
                return null;
            }
            lField.getDiagnostics();
            return lField.getValue();
        }

        @Override
        public boolean isEditable(TinaDocumentElement iElement) {
            TinaField<?> lField = fieldOf(iElement);
            // This checks only the field. The row model also requires that the table allows
            // editing.
            return lField != null && lField.isEditable();
        }

        /** Edits the cell's field with the field's usual editor; a click needs a double click. */
        private final class FieldCellEditor extends AbstractCellEditor implements TableCellEditor {

            private TinaFieldEditor fEditor = null;

            @Override
            public boolean isCellEditable(EventObject iEvent) {
                // Keystrokes and a null event, as from editCellAt(row, column), start editing at
                // once. A mouse event must be at least a double click.
                return !(iEvent instanceof MouseEvent lMouse) || lMouse.getClickCount() >= 2;
            }

            @Override
            public Component getTableCellEditorComponent(JTable iTable, Object iValue, boolean iIsSelected, int iRow,
                    int iColumn) {
                // Any editor left from an earlier cell is disposed first, so the column holds at
                // most one TinaFieldEditor.
                release();
                TinaField<?> lField = fieldOf(elementAt(iTable, iRow));
                if (lField == null) {
                    // A row without the field still gets a component, an empty label with no
                    // editor behind it.
                    return new JLabel();
                }
                fEditor = TinaFieldEditor.createDefaultEditor(lField);
                fEditor.setField(lField);
                return fEditor.getComponent();
            }

            @Override
            public Object getCellEditorValue() {
                // Once stopCellEditing has released the editor this gives null. The table passes
                // that to setValueAt, which does nothing for a field column because commit has
                // already written the field.
                return fEditor == null ? null : fEditor.getField().getValue();
            }

            @Override
            public boolean stopCellEditing() {
                if (fEditor != null) {
                    // The commit must come before release, because release disposes the editor and
                    // clears it.
                    fEditor.commit();
                }
                release();
                return super.stopCellEditing();
            }

            @Override
            public void cancelCellEditing() {
                // Cancelling disposes the editor without a commit, so the field keeps its old
                // value.
                release();
                super.cancelCellEditing();
            }

            private void release() {
                if (fEditor != null) {
                    fEditor.dispose();
                    fEditor = null;
                }
            }
        }
    }
}
