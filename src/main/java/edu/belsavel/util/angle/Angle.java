package edu.belsavel.util.angle;

/**
 * Immutable angle. It keeps the value and units it was made with (for {@link #toString()}), and
 * compares, adds and converts through its value in degrees. Two angles are equal when their
 * values in degrees are equal, whatever their units.
 */
public final class Angle implements Comparable<Angle> {

    public static final Angle ZERO = new Angle(0.0, AngleUnits.DEGREES);

    private final double fValue;
    private final AngleUnits fUnits;
    private final double fDegrees;

    public Angle(double iValue, AngleUnits iUnits) {
        fValue = iValue;
        fUnits = iUnits;
        fDegrees = iUnits.toDegrees(iValue);
    }

    public static Angle degrees(double iDegrees) {
        return new Angle(iDegrees, AngleUnits.DEGREES);
    }

    public static Angle arcmins(double iArcmins) {
        return new Angle(iArcmins / 60.0, AngleUnits.DEGREES);
    }

    public static Angle arcsecs(double iArcsecs) {
        return new Angle(iArcsecs, AngleUnits.ARCSECS);
    }

    public static double sin(Angle iAngle) {
        return Math.sin(Math.toRadians(iAngle.fDegrees));
    }

    public static double cos(Angle iAngle) {
        return Math.cos(Math.toRadians(iAngle.fDegrees));
    }

    /** The angle of the point (x, y) from the x axis, counter-clockwise, in (-180, 180]. */
    public static Angle atan2(double iY, double iX) {
        return degrees(Math.toDegrees(Math.atan2(iY, iX)));
    }

    public double inDegrees() {
        return fDegrees;
    }

    public double inArcmins() {
        return fDegrees * 60.0;
    }

    public double inArcsecs() {
        return fUnits == AngleUnits.ARCSECS ? fValue : fDegrees * 3600.0;
    }

    /** The sum, in this angle's units when both share them, otherwise in degrees. */
    public Angle plus(Angle iOther) {
        return fUnits == iOther.fUnits ? new Angle(fValue + iOther.fValue, fUnits) : degrees(fDegrees + iOther.fDegrees);
    }

    public Angle minus(Angle iOther) {
        return fUnits == iOther.fUnits ? new Angle(fValue - iOther.fValue, fUnits) : degrees(fDegrees - iOther.fDegrees);
    }

    public Angle times(double iFactor) {
        return new Angle(fValue * iFactor, fUnits);
    }

    /** This angle brought into [0, 360) degrees (rounding may give 360 for a tiny negative angle). */
    public Angle normalizedNonnegative() {
        double lDegrees = fDegrees % 360.0;
        return degrees(lDegrees < 0 ? lDegrees + 360.0 : lDegrees + 0.0);
    }

    /** This angle brought into (-180, 180], in degrees. */
    public double normalizedAllowNegativeDegrees() {
        double lDegrees = normalizedNonnegative().fDegrees;
        return lDegrees > 180.0 ? lDegrees - 360.0 : lDegrees;
    }

    public boolean isLessThan(Angle iOther) {
        return fDegrees < iOther.fDegrees;
    }

    public boolean isLessThanOrEqual(Angle iOther) {
        return fDegrees <= iOther.fDegrees;
    }

    public boolean isGreaterThan(Angle iOther) {
        return fDegrees > iOther.fDegrees;
    }

    public boolean isGreaterThanOrEqual(Angle iOther) {
        return fDegrees >= iOther.fDegrees;
    }

    /** Orders by value in degrees, consistently with {@link #equals(Object)}. */
    @Override
    public int compareTo(Angle iOther) {
        return fDegrees < iOther.fDegrees ? -1 : (fDegrees > iOther.fDegrees ? 1 : 0);
    }

    @Override
    public boolean equals(Object iOther) {
        return iOther instanceof Angle && ((Angle) iOther).fDegrees == fDegrees;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, which equals() treats as the same angle.
        return Double.hashCode(fDegrees + 0.0);
    }

    /** "&lt;value&gt; &lt;units&gt;", e.g. "12.5 degrees"; read back by splitting at the space. */
    @Override
    public String toString() {
        return fValue + " " + fUnits;
    }
}
