package edu.belsavel.tina.form.table;

import java.util.List;

import javax.swing.table.TableColumn;

/**
 * A column of a table of document elements (one element per row): what it shows for a row,
 * whether that cell can be edited, and what an edit writes.
 */
public abstract class DocumentElementColumn<T> extends TableColumn {

    protected DocumentElementColumn(String iTitle) {
        setHeaderValue(iTitle);
        setIdentifier(iTitle);
    }

    /** The value of the cell of row iRow, whose element is iRows.get(iRow). */
    public abstract Object getValue(List<? extends T> iRows, int iRow);

    public boolean isEditable(T iElement) {
        return false;
    }

    /** Writes an edited cell value; by default nothing. */
    public void setValue(T iElement, Object iValue) {
    }

    /** The class of the values, which the table's sorting and default renderers go by. */
    public Class<?> getColumnClass() {
        return Object.class;
    }
}
