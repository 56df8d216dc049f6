package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Edits a field as text: the text is written to the field (through its setValueFromString) on
 * Enter and when the editor loses the focus. Text the field cannot read stays in the editor, and
 * the field holds an error diagnostic until a valid value is entered.
 */
public class DefaultTinaCosiFieldEditor extends TinaFieldEditor {

    private final DecimalFormat fFormat;
    private final String fUnspecifiedText;
    private final JTextComponent fText;

    /** The text last shown for the field's value. */
    private String fShownText = null;

    /** The text the field last received, either shown from it or committed to it. */
    private String fCommittedText = null;

    public DefaultTinaCosiFieldEditor() {
        this(null, "");
    }

    /**
     * Shows numbers through iFormat (e.g. "#,###.##" gives "1,234,567.89"), and iUnspecifiedText
     * while the field has no value.
     */
    public DefaultTinaCosiFieldEditor(DecimalFormat iFormat, String iUnspecifiedText) {
        fFormat = iFormat;
        fUnspecifiedText = iUnspecifiedText;
        fText = createTextComponent();
        fText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent iEvent) {
                editingStarted();
            }

            @Override
            public void focusLost(FocusEvent iEvent) {
                editingStopped();
            }
        });
        if (fText instanceof JTextField lTextField) {
            lTextField.addActionListener(iEvent -> commit());
        }
    }

    /** The text component; a one-line text field here. */
    protected JTextComponent createTextComponent() {
        return new JTextField(10);
    }

    protected JTextComponent getTextComponent() {
        return fText;
    }

    @Override
    public JComponent getComponent() {
        return fText;
    }

    @Override
    protected void showField(TinaField<?> iField) {
        String lText = textOf(iField);
        if (!lText.equals(fShownText)) {
            fShownText = lText;
            fCommittedText = lText;
            fText.setText(lText);
            fText.setCaretPosition(0);
        }
        fText.setEditable(iField.isEditable());
    }

    private String textOf(TinaField<?> iField) {
        if (!iField.isSpecified()) {
            return fUnspecifiedText;
        }
        Object lValue = iField.getValue();
        if (fFormat != null && lValue instanceof Number) {
            return fFormat.format(lValue);
        }
        return iField.getValueAsString();
    }

    @Override
    public void commit() {
        TinaField<?> lField = getField();
        if (lField == null || !lField.isEditable() || fText.getText().equals(fCommittedText)) {
            return;
        }
        fCommittedText = fText.getText();
        lField.setValueFromString(fCommittedText);
    }
}
