package edu.belsavel.tina.model;

import edu.belsavel.tina.model.fields.TinaCosiField;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

/**
 * A declination, shown as signed degrees, minutes and seconds to the given number of decimals.
 * Typed text is either sexagesimal ("-01:02:03.4" or "-01 02 03.4") or decimal degrees; it must
 * lie within -90 to +90 degrees. Saved in degrees.
 */
public class TinaDecField extends TinaCosiField<Angle> {

    private final int fPrecision;

    public TinaDecField(TinaDocumentElement iContainer, String iName, int iPrecision, boolean iRequired) {
        super(iContainer, iName, iRequired);
        fPrecision = iPrecision;
    }

    @Override
    protected String getInvalidReason(Angle iValue) {
        return Math.abs(iValue.inDegrees()) > 90.0 ? "a declination must lie between -90 and +90 degrees." : null;
    }

    @Override
    protected String valueToString(Angle iValue) {
        return new Coords(Angle.ZERO, iValue).decToString(fPrecision);
    }

    @Override
    protected Angle valueFromString(String iString) {
        String lDec = iString.trim();
        boolean lSexagesimal = lDec.contains(":") || lDec.contains(" ");
        return Coords.valueOf((lSexagesimal && !lDec.contains(":") ? "0 0 0 " : lSexagesimal ? "0:0:0 " : "0 ") + lDec).dec();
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
