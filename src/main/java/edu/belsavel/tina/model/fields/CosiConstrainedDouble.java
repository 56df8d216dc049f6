/*
 * Reads typed text through parseNumber, which tries the format first and otherwise parses the text
 * as a decimal with its commas removed. Saved text is read with Double.valueOf without the format,
 * and empty saved text means no value.
 */
package edu.belsavel.tina.model.fields;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.text.Format;

/**
 * A decimal-number field with optional bounds, shown through an optional format.
 */
public class CosiConstrainedDouble extends CosiConstrainedNumber<Double> {

    public CosiConstrainedDouble(TinaDocumentElement iContainer, String iName, boolean iRequired, Double iMin,
            Double iMax) {
        this(iContainer, iName, iRequired, iMin, iMax, null);
    }

    public CosiConstrainedDouble(TinaDocumentElement iContainer, String iName, boolean iRequired, Double iMin,
            Double iMax, Format iFormat) {
        super(iContainer, iName, iRequired, iMin, iMax, iFormat);
    }

    @Override
    protected Double valueFromString(String iString) {
        // Any Number type the format returns is converted to double.
        return parseNumber(iString).doubleValue();
    }

    @Override
    protected Double valueFromSerializationString(String iValue) {
        return iValue.isEmpty() ? null : Double.valueOf(iValue);
    }
}
