/*
 * Works like the int field but over the long range: commas are removed before parsing, so
 * "2,500,000,000" is accepted although it would overflow an int.
 */
package edu.belsavel.tina.model.fields;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * A long whole-number field with optional bounds.
 */
public class CosiConstrainedLong extends CosiConstrainedNumber<Long> {

    public CosiConstrainedLong(TinaDocumentElement iContainer, String iName, boolean iRequired, Long iMin, Long iMax) {
        super(iContainer, iName, iRequired, iMin, iMax, null);
    }

    @Override
    protected Long valueFromString(String iString) {
        try {
            // A decimal point or a long overflow makes parsing fail.
            return Long.valueOf(iString.replace(",", ""));
        } catch (NumberFormatException lException) {
            throw new IllegalArgumentException("Not a whole number: " + iString, lException);
        }
    }
}
