package edu.belsavel.tina.form.table;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * A table with one document element per row, laid out by its row model's columns.
 */
public class DocumentElementJTable extends JTable {

    private final DocumentElementRowModel<?> fRowModel;

    public DocumentElementJTable(DocumentElementRowModel<?> iRowModel) {
        super(iRowModel, iRowModel.getColumnModel());
        fRowModel = iRowModel;
        setSurrendersFocusOnKeystroke(true);
        setFillsViewportHeight(true);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    public DocumentElementRowModel<?> getRowModel() {
        return fRowModel;
    }

    /** Selects also the row of the element, if it has one. */
    public void addElementToSelection(TinaDocumentElement iElement) {
        int lRow = fRowModel.getElements().indexOf(iElement);
        int lViewRow = lRow < 0 ? -1 : convertRowIndexToView(lRow);
        if (lViewRow >= 0) {
            addRowSelectionInterval(lViewRow, lViewRow);
        }
    }

    /** The elements of the selected rows, in view order. */
    public List<TinaDocumentElement> getSelectedElements() {
        List<TinaDocumentElement> lElements = new ArrayList<>();
        for (int lViewRow : getSelectedRows()) {
            TinaDocumentElement lElement = fRowModel.getElementAt(convertRowIndexToModel(lViewRow));
            if (lElement != null) {
                lElements.add(lElement);
            }
        }
        return lElements;
    }
}
