/*
 * Shows a multiple-selection field as a scrolled list of its legal values and keeps the list's
 * selection and the field's set in step both ways. showField rebuilds the list data only when the
 * legal values change, then selects each legal value the set contains. A finished user selection
 * change collects the selected values, in list order, and writes them as the new set when they
 * differ. The fShowing flag stops the selection changes that showField makes from being written
 * back.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiConstrainedMultiSelection;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The editor of a {@link CosiConstrainedMultiSelection}: a scrolled list of its legal values in
 * which the selected ones are the value; a change of the selection writes it at once.
 */
public class CosiConstrainedMultiSelectionEditor extends TinaFieldEditor {

    private final JList<Object> fList = new JList<>();
    private final JScrollPane fScrollPane = new JScrollPane(fList);
    /**
     * The legal values the list holds now; they are compared by equals, so the list data is
     * replaced only when they differ.
     */
    private List<?> fShownValues = List.of();
    private boolean fShowing = false;

    public CosiConstrainedMultiSelectionEditor() {
        fList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fList.setVisibleRowCount(6);
        fList.addListSelectionListener(iEvent -> {
            // Only the last event of a drag over several rows commits, and nothing commits while
            // showField is setting the selection.
            if (!fShowing && !iEvent.getValueIsAdjusting()) {
                commit();
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fScrollPane;
    }

    @Override
    protected void showField(TinaField<?> iField) {
        List<?> lLegalValues = ((CosiConstrainedMultiSelection<?>) iField).getLegalValues();
        Set<?> lValue = (Set<?>) iField.getValue();
        fShowing = true;
        try {
            if (!lLegalValues.equals(fShownValues)) {
                fShownValues = lLegalValues;
                fList.setListData(lLegalValues.toArray());
            }
            fList.clearSelection();
            for (int i = 0; i < lLegalValues.size(); i++) {
                // A value in the set that is not a legal value has no row, so it is not shown; a
                // null set selects nothing.
                if (lValue != null && lValue.contains(lLegalValues.get(i))) {
                    fList.addSelectionInterval(i, i);
                }
            }
            fList.setEnabled(iField.isEditable());
        } finally {
            fShowing = false;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void commit() {
        TinaField<?> lField = getField();
        if (lField == null || !lField.isEditable()) {
            return;
        }
        // The LinkedHashSet keeps list order, but Set equality ignores order, so the same values
        // in another order write nothing.
        Set<Object> lSelected = new LinkedHashSet<>(fList.getSelectedValuesList());
        if (!Objects.equals(lSelected, lField.getValue())) {
            ((CosiConstrainedMultiSelection<Object>) lField).setValue(lSelected);
        }
    }
}
