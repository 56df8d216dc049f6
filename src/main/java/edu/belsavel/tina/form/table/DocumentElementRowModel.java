package edu.belsavel.tina.form.table;

import edu.belsavel.CoSI.Calculator;
import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.Propagator;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a table of document elements: the children of one class of a parent, or the list
 * a calculator gives. The table follows the model: a constraint reads the rows and the values
 * the columns show, and tells the table when they change.
 */
public class DocumentElementRowModel<T extends TinaDocumentElement> extends AbstractTableModel {

    private final TinaDocumentElement fParent;
    private final Calculator<List<T>> fRowCalculator;
    private final DocumentElementColumnModel fColumns;
    private List<T> fRows = List.of();
    private boolean fTableAllowsEditing = true;

    public DocumentElementRowModel(TinaDocumentElement iParent, Class<T> iRowClass, DocumentElementColumnModel iColumns) {
        this(iParent, () -> iParent.getChildren(iRowClass), iColumns);
    }

    public DocumentElementRowModel(TinaDocumentElement iParent, Calculator<List<T>> iRows, DocumentElementColumnModel iColumns) {
        fParent = iParent;
        fRowCalculator = iRows;
        fColumns = iColumns;
        follow(new WeakReference<>(this), iParent);
    }

    /** Made in a static method so that the constraint holds the model only weakly. */
    private static void follow(WeakReference<DocumentElementRowModel<?>> iModel, TinaDocumentElement iParent) {
        Propagator.addConstraint(new Constraint(iParent, "follow rows") {
            @Override
            public void run() {
                // Once the table is gone this reads nothing, so the constraint is let go.
                DocumentElementRowModel<?> lModel = iModel.get();
                if (lModel != null) {
                    lModel.update();
                }
            }
        });
    }

    private void update() {
        List<T> lRows = new ArrayList<>(fRowCalculator.calculate());
        for (int lRow = 0; lRow < lRows.size(); lRow++) {
            for (int lColumn = 0; lColumn < getColumnCount(); lColumn++) {
                if (!(columnAt(lColumn) instanceof ActionColumn)) {
                    columnAt(lColumn).getValue(lRows, lRow);
                }
            }
        }
        boolean lSameRows = lRows.equals(fRows);
        fRows = lRows;
        if (lSameRows) {
            if (!lRows.isEmpty()) {
                fireTableRowsUpdated(0, lRows.size() - 1);
            }
        } else {
            fireTableDataChanged();
        }
    }

    /** With false only action columns can be used; by default cells of editable fields can be edited. */
    public void setTableAllowsEditing(boolean iAllowsEditing) {
        fTableAllowsEditing = iAllowsEditing;
    }

    /** The element the table is about (the parent of the rows). */
    public TinaDocumentElement getParent() {
        return fParent;
    }

    public DocumentElementColumnModel getColumnModel() {
        return fColumns;
    }

    /** The rows' elements, in order. */
    public List<T> getElements() {
        return fRows;
    }

    public T getElementAt(int iRow) {
        return (iRow >= 0 && iRow < fRows.size()) ? fRows.get(iRow) : null;
    }

    @SuppressWarnings("unchecked")
    private DocumentElementColumn<Object> columnAt(int iColumn) {
        for (int i = 0; i < fColumns.getColumnCount(); i++) {
            if (fColumns.getColumn(i).getModelIndex() == iColumn) {
                return (DocumentElementColumn<Object>) fColumns.getColumn(i);
            }
        }
        throw new IndexOutOfBoundsException("No column " + iColumn);
    }

    @Override
    public int getRowCount() {
        return fRows.size();
    }

    @Override
    public int getColumnCount() {
        return fColumns.getColumnCount();
    }

    @Override
    public String getColumnName(int iColumn) {
        return String.valueOf(columnAt(iColumn).getHeaderValue());
    }

    @Override
    public Class<?> getColumnClass(int iColumn) {
        return columnAt(iColumn).getColumnClass();
    }

    @Override
    public Object getValueAt(int iRow, int iColumn) {
        return columnAt(iColumn).getValue(fRows, iRow);
    }

    @Override
    public boolean isCellEditable(int iRow, int iColumn) {
        DocumentElementColumn<Object> lColumn = columnAt(iColumn);
        return (lColumn instanceof ActionColumn || fTableAllowsEditing) && lColumn.isEditable(fRows.get(iRow));
    }

    @Override
    public void setValueAt(Object iValue, int iRow, int iColumn) {
        columnAt(iColumn).setValue(fRows.get(iRow), iValue);
    }
}
