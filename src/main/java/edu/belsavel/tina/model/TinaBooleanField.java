package edu.belsavel.tina.model;

import edu.belsavel.tina.model.fields.CosiBooleanField;

/**
 * An optional yes/no field.
 */
public class TinaBooleanField extends CosiBooleanField {

    public TinaBooleanField(TinaDocumentElement iContainer, String iName) {
        super(iContainer, iName, false);
    }

    /** The value, with no value counting as false. */
    public boolean getBooleanValue() {
        return Boolean.TRUE.equals(get());
    }
}
