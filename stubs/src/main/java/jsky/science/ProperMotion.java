/*
 * Stands in for JSky's jsky.science.ProperMotion (outside code that no registry serves): a proper
 * motion in RA and Dec per year with its errors, kept in arcseconds per year.
 */
package jsky.science;

/** Proper motion (arcsec/year) in RA and Dec, with errors. */
public class ProperMotion {

    private final CoordinatesOffset fOffset;
    private final double fRaError;
    private final double fDecError;

    /** Values in arcseconds per year. */
    public ProperMotion(double iRa, double iDec, double iRaError, double iDecError) {
        this(iRa, iDec, iRaError, iDecError, Coordinates.ARCSEC);
    }

    /** Values in iUnits per year ({@link Coordinates#ARCSEC} or {@link Coordinates#DEGREE}). */
    public ProperMotion(double iRa, double iDec, double iRaError, double iDecError, String iUnits) {
        double lScale = Coordinates.DEGREE.equals(iUnits) ? 3600.0 : 1.0;
        fOffset = new CoordinatesOffset(iRa * lScale, iDec * lScale);
        fRaError = iRaError * lScale;
        fDecError = iDecError * lScale;
    }

    public ProperMotion(ProperMotion iOther) {
        fOffset = new CoordinatesOffset(iOther.fOffset.getRa(), iOther.fOffset.getDec());
        fRaError = iOther.fRaError;
        fDecError = iOther.fDecError;
    }

    /** The motion per year, in arcseconds. */
    public CoordinatesOffset getOffset() {
        return fOffset;
    }

    public double getRaError() {
        return fRaError;
    }

    public double getDecError() {
        return fDecError;
    }

    @Override
    public String toString() {
        return "ProperMotion[" + fOffset.getRa() + "+/-" + fRaError + ", " + fOffset.getDec() + "+/-" + fDecError + " arcsec/yr]";
    }
}
