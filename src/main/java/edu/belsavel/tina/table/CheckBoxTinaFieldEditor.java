/*
 * Edits a yes/no field with a check box. showField ticks the box only when the value is
 * Boolean.TRUE, and each click commits the tick back as the text "true" or "false".
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaField;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Edits a yes/no field with a check box; a click writes the value at once.
 */
public class CheckBoxTinaFieldEditor extends TinaFieldEditor {

    private final JCheckBox fCheckBox = new JCheckBox();

    public CheckBoxTinaFieldEditor() {
        fCheckBox.addActionListener(iEvent -> commit());
    }

    @Override
    public JComponent getComponent() {
        return fCheckBox;
    }

    @Override
    protected void showField(TinaField<?> iField) {
        fCheckBox.setSelected(Boolean.TRUE.equals(iField.getValue()));
        fCheckBox.setEnabled(iField.isEditable());
    }

    @Override
    public void commit() {
        TinaField<?> lField = getField();
        // A null value counts as unticked, so unticking a field that has no value writes nothing,
        // and a click that matches the value never rewrites it.
        if (lField != null && lField.isEditable() && fCheckBox.isSelected() != Boolean.TRUE.equals(lField.getValue())) {
            lField.setValueFromString(String.valueOf(fCheckBox.isSelected()));
        }
    }
}
