package edu.belsavel.tina.model.fields;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * A yes/no field (a check box on the form). It starts as false.
 */
public class CosiBooleanField extends TinaCosiField<Boolean> {

    public CosiBooleanField(TinaDocumentElement iContainer, String iName, boolean iRequired) {
        super(iContainer, iName, iRequired);
        setInitialValue(Boolean.FALSE);
    }

    /** A yes/no field is never unset: clearing it (null) makes it false. */
    @Override
    public void set(Boolean iValue) {
        super.set(iValue == null ? Boolean.FALSE : iValue);
    }

    /** "true"/"yes" (any case) is true, "false"/"no" false. */
    @Override
    protected Boolean valueFromString(String iString) {
        if (iString.equalsIgnoreCase("true") || iString.equalsIgnoreCase("yes")) {
            return Boolean.TRUE;
        }
        if (iString.equalsIgnoreCase("false") || iString.equalsIgnoreCase("no")) {
            return Boolean.FALSE;
        }
        throw new IllegalArgumentException("Not a yes/no value: " + iString);
    }
}
