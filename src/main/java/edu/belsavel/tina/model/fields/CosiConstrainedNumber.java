package edu.belsavel.tina.model.fields;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.text.Format;

/**
 * A number field with an optional lower and upper bound (each inclusive, null for none); a value
 * outside them gets an ERROR diagnostic.
 */
public abstract class CosiConstrainedNumber<T extends Number & Comparable<T>> extends TinaCosiField<T> {

    private final CosiObject<T> fMin;
    private final CosiObject<T> fMax;

    protected CosiConstrainedNumber(TinaDocumentElement iContainer, String iName, boolean iRequired, T iMin, T iMax,
            Format iFormat) {
        super(iContainer, iName, iRequired, iFormat);
        fMin = new CosiObject<>(iMin);
        fMax = new CosiObject<>(iMax);
    }

    /** Sets the bounds (null for none). */
    public void setRange(T iMin, T iMax) {
        fMin.set(iMin);
        fMax.set(iMax);
    }

    @Override
    protected String getInvalidReason(T iValue) {
        T lMin = fMin.get();
        T lMax = fMax.get();
        if (lMin != null && iValue.compareTo(lMin) < 0) {
            return "the value " + valueToString(iValue) + " is below the minimum " + valueToString(lMin) + ".";
        }
        if (lMax != null && iValue.compareTo(lMax) > 0) {
            return "the value " + valueToString(iValue) + " is above the maximum " + valueToString(lMax) + ".";
        }
        return null;
    }

    /** The number the text stands for, read with the format if there is one. */
    protected Number parseNumber(String iString) {
        if (getFormat() != null) {
            Object lParsed = parseWithFormat(iString);
            if (lParsed instanceof Number lNumber) {
                return lNumber;
            }
        }
        try {
            return Double.valueOf(iString.replace(",", ""));
        } catch (NumberFormatException lException) {
            throw new IllegalArgumentException("Not a number: " + iString, lException);
        }
    }
}
