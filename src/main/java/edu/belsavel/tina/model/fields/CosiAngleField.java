/*
 * Holds an angle whose inclusive bounds are Cosi values, so the field's diagnostic check re-runs
 * when a bound changes. The form shows the angle as a plain number in one display unit, while the
 * saved text is in degrees whatever the display unit. Typed text is a number with an optional unit
 * label, and that label may differ from the display unit.
 */
package edu.belsavel.tina.model.fields;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;

import java.text.Format;

/**
 * An angle field with optional inclusive bounds. It is shown as a number in the first of its
 * units (degrees if none are given), through the format if any; typed text may end with a unit
 * label ("12.5 arcsecs"). Saved in degrees.
 */
public class CosiAngleField extends TinaCosiField<Angle> {

    private final CosiObject<Angle> fMin;
    private final CosiObject<Angle> fMax;
    private final AngleUnits fUnits;

    public CosiAngleField(TinaDocumentElement iContainer, String iName, boolean iRequired, Angle iMin, Angle iMax,
            AngleUnits... iUnits) {
        this(iContainer, iName, iRequired, iMin, iMax, null, iUnits);
    }

    public CosiAngleField(TinaDocumentElement iContainer, String iName, boolean iRequired, Angle iMin, Angle iMax,
            Format iFormat, AngleUnits... iUnits) {
        super(iContainer, iName, iRequired, iFormat);
        fMin = new CosiObject<>(iMin);
        fMax = new CosiObject<>(iMax);
        // Only the first unit given is used and any further ones are ignored; with none, the field
        // shows degrees.
        fUnits = (iUnits.length == 0) ? AngleUnits.DEGREES : iUnits[0];
    }

    @Override
    protected String getInvalidReason(Angle iValue) {
        Angle lMin = fMin.get();
        Angle lMax = fMax.get();
        // A value equal to a bound passes, since only strictly smaller or larger values fail; the
        // minimum is checked first, and a null bound is skipped.
        if (lMin != null && iValue.isLessThan(lMin)) {
            return "the angle " + valueToString(iValue) + " is below the minimum " + valueToString(lMin) + ".";
        }
        if (lMax != null && iValue.isGreaterThan(lMax)) {
            return "the angle " + valueToString(iValue) + " is above the maximum " + valueToString(lMax) + ".";
        }
        return null;
    }

    @Override
    protected String valueToString(Angle iValue) {
        // Arcseconds are read directly, and any other unit divides the degrees by the size of one
        // unit in degrees: 0.5 degrees in a unit of 0.25 degrees shows as 2.0.
        double lValue = (fUnits == AngleUnits.ARCSECS) ? iValue.inArcsecs()
                : iValue.inDegrees() / new Angle(1.0, fUnits).inDegrees();
        return (getFormat() == null) ? String.valueOf(lValue) : getFormat().format(lValue);
    }

    @Override
    protected Angle valueFromString(String iString) {
        // "12.5 arcsecs" splits into a number and a label; a lone number takes the display unit,
        // and more than two parts is rejected, which the base class reports as an unparsable
        // value.
        String[] lParts = iString.trim().split("\\s+");
        if (lParts.length > 2) {
            throw new IllegalArgumentException("Not an angle: " + iString);
        }
        AngleUnits lUnits = (lParts.length == 2) ? AngleUnits.stringToValue(lParts[1]) : fUnits;
        double lValue;
        try {
            lValue = Double.parseDouble(lParts[0]);
        } catch (NumberFormatException lException) {
            throw new IllegalArgumentException("Not an angle: " + iString, lException);
        }
        return new Angle(lValue, lUnits);
    }

    @Override
    protected String valueToSerializationString(Angle iValue) {
        return String.valueOf(iValue.inDegrees());
    }

    @Override
    protected Angle valueFromSerializationString(String iValue) {
        // Empty saved text means no value.
        return iValue.isEmpty() ? null : Angle.degrees(Double.parseDouble(iValue));
    }
}
