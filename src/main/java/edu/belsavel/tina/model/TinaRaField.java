package edu.belsavel.tina.model;

import edu.belsavel.tina.model.fields.TinaCosiField;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

/**
 * A right ascension, shown as hours, minutes and seconds to the given number of decimals. Typed
 * text is either sexagesimal hours ("12:34:56.7" or "12 34 56.7") or decimal degrees. Saved in
 * degrees.
 */
public class TinaRaField extends TinaCosiField<Angle> {

    private final int fPrecision;

    public TinaRaField(TinaDocumentElement iContainer, String iName, int iPrecision, boolean iRequired) {
        super(iContainer, iName, iRequired);
        fPrecision = iPrecision;
    }

    @Override
    protected String valueToString(Angle iValue) {
        return new Coords(iValue, Angle.ZERO).raToString(fPrecision);
    }

    @Override
    protected Angle valueFromString(String iString) {
        String lRa = iString.trim();
        boolean lSexagesimal = lRa.contains(":") || lRa.contains(" ");
        return Coords.valueOf(lRa + (lSexagesimal && !lRa.contains(":") ? " 0 0 0" : lSexagesimal ? " 0:0:0" : " 0")).ra();
    }

    @Override
    protected String valueToSerializationString(Angle iValue) {
        return String.valueOf(iValue.inDegrees());
    }

    @Override
    protected Angle valueFromSerializationString(String iValue) {
        return iValue.isEmpty() ? null : Angle.degrees(Double.parseDouble(iValue));
    }
}
