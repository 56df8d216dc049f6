package edu.belsavel.tina.model.fields;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * A text field. Empty text counts as no value.
 */
public class TinaCosiStringField extends TinaCosiField<String> {

    public TinaCosiStringField(TinaDocumentElement iContainer, String iName, boolean iRequired) {
        super(iContainer, iName, iRequired);
    }

    @Override
    public boolean isSpecified() {
        String lValue = get();
        return lValue != null && !lValue.isEmpty();
    }

    @Override
    protected String valueFromString(String iString) {
        return iString;
    }

    /** Text is saved and read back exactly, surrounding blanks included. */
    @Override
    public void setValueFromString(String iValue) {
        set((iValue == null || iValue.isEmpty()) ? null : iValue);
    }

    @Override
    protected String valueFromSerializationString(String iValue) {
        return iValue;
    }
}
