package edu.belsavel.tina.form.table;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.List;

import javax.swing.table.TableCellEditor;

/**
 * Shows each element as its text (toString), and edits an editable element with the given
 * cell editor.
 */
public class StringValueColumn<T extends TinaDocumentElement> extends DocumentElementColumn<T> {

    public StringValueColumn(TableCellEditor iEditor) {
        super("");
        setCellEditor(iEditor);
    }

    @Override
    public Object getValue(List<? extends T> iRows, int iRow) {
        return String.valueOf(iRows.get(iRow));
    }

    @Override
    public boolean isEditable(T iElement) {
        return iElement.isEditable();
    }
}
