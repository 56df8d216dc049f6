/*
 * Holds a sky position as a Coords value with two text forms: a display form whose RA and Dec
 * precisions are fixed per field at construction and which is read back through Coords.valueOf,
 * and a saved form of two plain degree numbers that round-trips between the serialization methods
 * below.
 */
package edu.belsavel.tina.model;

import edu.belsavel.tina.model.fields.TinaCosiField;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

/**
 * A sky position (RA and Dec), shown as sexagesimal RA and Dec to the given numbers of decimals
 * and typed in any form {@link Coords#valueOf(String)} reads. Saved as two numbers in degrees.
 */
public class CosiCoordinatesField extends TinaCosiField<Coords> {

    private static final int DEFAULT_RA_PRECISION = 3;
    private static final int DEFAULT_DEC_PRECISION = 2;

    private final int fRaPrecision;
    private final int fDecPrecision;

    public CosiCoordinatesField(TinaDocumentElement iContainer, String iName, boolean iRequired) {
        this(iContainer, iName, iRequired, DEFAULT_RA_PRECISION, DEFAULT_DEC_PRECISION);
    }

    public CosiCoordinatesField(TinaDocumentElement iContainer, String iName, boolean iRequired, int iRaPrecision,
            int iDecPrecision) {
        super(iContainer, iName, iRequired);
        fRaPrecision = iRaPrecision;
        fDecPrecision = iDecPrecision;
    }

    @Override
    protected String valueToString(Coords iValue) {
        return iValue.raToString(fRaPrecision) + " " + iValue.decToString(fDecPrecision);
    }

    @Override
    protected Coords valueFromString(String iString) {
        return Coords.valueOf(iString);
    }

    @Override
    protected String valueToSerializationString(Coords iValue) {
        // RA comes first and Dec second, with one space between them, the order the parser below
        // expects.
        return iValue.ra().inDegrees() + " " + iValue.dec().inDegrees();
    }

    @Override
    protected Coords valueFromSerializationString(String iValue) {
        if (iValue.isEmpty()) {
            return null;
        }
        // Trimming and splitting on runs of whitespace lets extra blanks pass. "150.5  -2.25"
        // gives RA 150.5° and Dec -2.25°, and any parts after the second are ignored.
        String[] lParts = iValue.trim().split("\\s+");
        return new Coords(Angle.degrees(Double.parseDouble(lParts[0])), Angle.degrees(Double.parseDouble(lParts[1])));
    }
}
