/*
 * Parses typed whole numbers after removing grouping commas, so "1,000" becomes 1000; no format is
 * used, and the bounds checking comes from the number base class.
 */
package edu.belsavel.tina.model.fields;

import edu.belsavel.tina.model.TinaDocumentElement;

/**
 * A whole-number field with optional bounds.
 */
public class CosiConstrainedInt extends CosiConstrainedNumber<Integer> {

    public CosiConstrainedInt(TinaDocumentElement iContainer, String iName, boolean iRequired, Integer iMin,
            Integer iMax) {
        super(iContainer, iName, iRequired, iMin, iMax, null);
    }

    @Override
    protected Integer valueFromString(String iString) {
        try {
            // Text with a decimal point, or beyond the int range, fails here and is reported as
            // not a whole number.
            return Integer.valueOf(iString.replace(",", ""));
        } catch (NumberFormatException lException) {
            throw new IllegalArgumentException("Not a whole number: " + iString, lException);
        }
    }
}
