package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaField;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Edits a field by choosing its value from a menu of the values it allows. Choosing a value
 * writes it to the field at once. A field that is not required can also be emptied (the blank
 * entry at the top).
 */
public abstract class CosiFieldEditorFromSelection extends TinaFieldEditor {

    private final JComboBox<Object> fComboBox = new JComboBox<>();
    private final DefaultListEntryRenderer<?> fRenderer;
    private List<Object> fShownEntries = List.of();
    private boolean fShowing = false;

    protected CosiFieldEditorFromSelection(DefaultListEntryRenderer<?> iRenderer) {
        fRenderer = iRenderer;
        fComboBox.setRenderer(iRenderer);
        fComboBox.addActionListener(iEvent -> {
            if (!fShowing) {
                commit();
            }
        });
    }

    /** The values the field allows, in menu order; reads that are Cosi values are followed. */
    protected abstract List<?> getLegalValues(TinaField<?> iField);

    /** Writes a chosen value (null for the blank entry) to the field. */
    protected abstract void setFieldValue(TinaField<?> iField, Object iValue);

    @Override
    public JComponent getComponent() {
        return fComboBox;
    }

    @Override
    protected void showField(TinaField<?> iField) {
        List<?> lLegalValues = getLegalValues(iField);
        Object lValue = iField.getValue();
        List<Object> lEntries = new ArrayList<>();
        if (!iField.isRequired() || lValue == null) {
            lEntries.add(null);
        }
        lEntries.addAll(lLegalValues);
        if (lValue != null && !lLegalValues.contains(lValue)) {
            lEntries.add(lValue);
        }
        fShowing = true;
        try {
            fRenderer.setLegalValues(lLegalValues);
            if (!lEntries.equals(fShownEntries)) {
                fShownEntries = lEntries;
                fComboBox.setModel(new DefaultComboBoxModel<>(lEntries.toArray()));
            }
            fComboBox.setSelectedItem(lValue);
            fComboBox.setEnabled(iField.isEditable());
        } finally {
            fShowing = false;
        }
    }

    @Override
    public void commit() {
        TinaField<?> lField = getField();
        if (lField != null && lField.isEditable() && !Objects.equals(fComboBox.getSelectedItem(), lField.getValue())) {
            setFieldValue(lField, fComboBox.getSelectedItem());
        }
    }

    /**
     * Shows a menu entry as the text iCalculator gives for it. An entry that is not one of the
     * legal values (e.g. an element that has been deleted) gets iBrokenLinkPrefix in front.
     */
    public static class DefaultListEntryRenderer<T> implements ListCellRenderer<Object> {

        private final String fBrokenLinkPrefix;
        private final Function<? super T, String> fCalculator;
        private final DefaultListCellRenderer fDelegate = new DefaultListCellRenderer();
        private Collection<?> fLegalValues = null;

        public DefaultListEntryRenderer(String iBrokenLinkPrefix, Function<? super T, String> iCalculator) {
            fBrokenLinkPrefix = iBrokenLinkPrefix;
            fCalculator = iCalculator;
        }

        void setLegalValues(Collection<?> iLegalValues) {
            fLegalValues = iLegalValues;
        }

        @Override
        public Component getListCellRendererComponent(JList<?> iList, Object iValue, int iIndex, boolean iIsSelected,
                boolean iCellHasFocus) {
            // The empty entry (no value) is shown blank; subclasses render values only.
            if (iValue == null) {
                return renderStringAsComponent(iList, " ", iIndex, iIsSelected, iCellHasFocus);
            }
            return getValueRenderer(iList, iValue, iIndex, iIsSelected, iCellHasFocus);
        }

        /** The component that shows the value; subclasses may show it otherwise. */
        @SuppressWarnings("unchecked")
        public Component getValueRenderer(JList<?> iList, Object iValue, int iIndex, boolean iIsSelected,
                boolean iCellHasFocus) {
            String lText = (iValue == null) ? " " : fCalculator.apply((T) iValue);
            if (iValue != null && fLegalValues != null && !fLegalValues.contains(iValue)) {
                lText = fBrokenLinkPrefix + lText;
            }
            return renderStringAsComponent(iList, lText, iIndex, iIsSelected, iCellHasFocus);
        }

        /** The usual list entry component showing the text. */
        public Component renderStringAsComponent(JList<?> iList, String iText, int iIndex, boolean iIsSelected,
                boolean iCellHasFocus) {
            return fDelegate.getListCellRendererComponent(iList, iText, iIndex, iIsSelected, iCellHasFocus);
        }
    }
}
