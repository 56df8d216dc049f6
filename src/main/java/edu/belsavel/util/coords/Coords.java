package edu.belsavel.util.coords;

import edu.belsavel.util.angle.Angle;

import java.util.Locale;
import java.util.Objects;

/**
 * Immutable position on the celestial sphere: right ascension (longitude) and declination
 * (latitude). The angles are kept as given, not normalized, so a Coords can also carry a pair of
 * small offsets. Distances and bearings are computed on the unit sphere.
 */
public final class Coords {

    public static final Coords ZERO = new Coords(Angle.ZERO, Angle.ZERO);

    /** Sexagesimal fields separated by colons: "12:34:56.789 -01:02:03.45". */
    public static final int COLON_SEPARATOR_STYLE = 0;
    /** Sexagesimal fields separated by spaces: "12 34 56.789 -01 02 03.45". */
    public static final int SPACE_SEPARATOR_STYLE = 1;

    private static final int DEFAULT_RA_PRECISION = 3;
    private static final int DEFAULT_DEC_PRECISION = 2;

    private final Angle fRa;
    private final Angle fDec;

    public Coords(Angle iRa, Angle iDec) {
        fRa = Objects.requireNonNull(iRa);
        fDec = Objects.requireNonNull(iDec);
    }

    public Coords(Coords iOther) {
        this(iOther.fRa, iOther.fDec);
    }

    /**
     * Parses "RA Dec": either two sexagesimal values (RA in hours, Dec in degrees, fields separated
     * by colons, or six space-separated fields), or two decimal values in degrees. A comma may
     * separate RA from Dec.
     *
     * @throws IllegalArgumentException if the text is not of one of these forms
     */
    public static Coords valueOf(String iText) {
        String[] lTokens = iText.trim().split("[\\s,]+");
        if (lTokens.length == 6) {
            return new Coords(Angle.degrees(15.0 * parseSexagesimal(lTokens[0] + ":" + lTokens[1] + ":" + lTokens[2])),
                    Angle.degrees(parseSexagesimal(lTokens[3] + ":" + lTokens[4] + ":" + lTokens[5])));
        }
        if (lTokens.length != 2) {
            throw new IllegalArgumentException("Not a position: " + iText);
        }
        if (lTokens[0].contains(":") || lTokens[1].contains(":")) {
            return new Coords(Angle.degrees(15.0 * parseSexagesimal(lTokens[0])), Angle.degrees(parseSexagesimal(lTokens[1])));
        }
        return new Coords(Angle.degrees(parseNumber(lTokens[0])), Angle.degrees(parseNumber(lTokens[1])));
    }

    /**
     * "[+-]A[:B[:C]]" as A + B/60 + C/3600, the sign applying to the whole value (so "-00:30:00"
     * is -0.5).
     */
    private static double parseSexagesimal(String iText) {
        String lText = iText.trim();
        boolean lNegative = lText.startsWith("-");
        if (lNegative || lText.startsWith("+")) {
            lText = lText.substring(1);
        }
        String[] lFields = lText.split(":", -1);
        if (lFields.length > 3) {
            throw new IllegalArgumentException("Not a sexagesimal value: " + iText);
        }
        double lValue = 0.0;
        double lScale = 1.0;
        for (String lField : lFields) {
            double lNumber = parseNumber(lField);
            if (lNumber < 0 || (lScale < 1.0 && lNumber >= 60.0)) {
                throw new IllegalArgumentException("Not a sexagesimal value: " + iText);
            }
            lValue += lNumber * lScale;
            lScale /= 60.0;
        }
        return lNegative ? -lValue : lValue;
    }

    private static double parseNumber(String iText) {
        try {
            return Double.parseDouble(iText);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + iText, e);
        }
    }

    public Angle ra() {
        return fRa;
    }

    public Angle dec() {
        return fDec;
    }

    /** Same as {@link #ra()}, for positions that are not equatorial (e.g. V2/V3). */
    public Angle lon() {
        return fRa;
    }

    /** Same as {@link #dec()}. */
    public Angle lat() {
        return fDec;
    }

    public boolean isZero() {
        return fRa.inDegrees() == 0.0 && fDec.inDegrees() == 0.0;
    }

    /** The great-circle distance to iOther. */
    public Angle distanceTo(Coords iOther) {
        double lDec1 = Math.toRadians(fDec.inDegrees());
        double lDec2 = Math.toRadians(iOther.fDec.inDegrees());
        double lDeltaRa = Math.toRadians(iOther.fRa.inDegrees() - fRa.inDegrees());
        // Vincenty's form: well conditioned for both tiny and near-antipodal separations.
        double lX = Math.cos(lDec2) * Math.sin(lDeltaRa);
        double lY = Math.cos(lDec1) * Math.sin(lDec2) - Math.sin(lDec1) * Math.cos(lDec2) * Math.cos(lDeltaRa);
        double lZ = Math.sin(lDec1) * Math.sin(lDec2) + Math.cos(lDec1) * Math.cos(lDec2) * Math.cos(lDeltaRa);
        return Angle.degrees(Math.toDegrees(Math.atan2(Math.hypot(lX, lY), lZ)));
    }

    /**
     * The bearing (position angle) of iOther seen from this position: east of north, in
     * [0, 360). Null when there is no direction, i.e. the positions coincide.
     */
    public Angle angleTo(Coords iOther) {
        double lDec1 = Math.toRadians(fDec.inDegrees());
        double lDec2 = Math.toRadians(iOther.fDec.inDegrees());
        double lDeltaRa = Math.toRadians(iOther.fRa.inDegrees() - fRa.inDegrees());
        double lEast = Math.sin(lDeltaRa) * Math.cos(lDec2);
        double lNorth = Math.cos(lDec1) * Math.sin(lDec2) - Math.sin(lDec1) * Math.cos(lDec2) * Math.cos(lDeltaRa);
        if (lEast == 0.0 && lNorth == 0.0) {
            return null;
        }
        return Angle.degrees(Math.toDegrees(Math.atan2(lEast, lNorth))).normalizedNonnegative();
    }

    /**
     * The position reached by going iDistance along the great circle that leaves this position at
     * bearing iBearing (east of north). The right ascension of the result is in [0, 360).
     */
    public Coords add(Angle iDistance, Angle iBearing) {
        double lDec1 = Math.toRadians(fDec.inDegrees());
        double lDistance = Math.toRadians(iDistance.inDegrees());
        double lBearing = Math.toRadians(iBearing.inDegrees());
        double lSinDec2 = Math.sin(lDec1) * Math.cos(lDistance) + Math.cos(lDec1) * Math.sin(lDistance) * Math.cos(lBearing);
        double lDec2 = Math.asin(Math.max(-1.0, Math.min(1.0, lSinDec2)));
        double lDeltaRa = Math.atan2(Math.sin(lBearing) * Math.sin(lDistance) * Math.cos(lDec1),
                Math.cos(lDistance) - Math.sin(lDec1) * lSinDec2);
        Angle lRa = fRa.plus(Angle.degrees(Math.toDegrees(lDeltaRa))).normalizedNonnegative();
        return new Coords(lRa, Angle.degrees(Math.toDegrees(lDec2)));
    }

    /** Right ascension as colon-separated hours, minutes and seconds, to 3 decimals. */
    public String raToString() {
        return raToString(COLON_SEPARATOR_STYLE, fRa, DEFAULT_RA_PRECISION);
    }

    /** Right ascension as colon-separated hours, minutes and seconds, to iPrecision decimals. */
    public String raToString(int iPrecision) {
        return raToString(COLON_SEPARATOR_STYLE, fRa, iPrecision);
    }

    /** Signed declination as colon-separated degrees, minutes and seconds, to 2 decimals. */
    public String decToString() {
        return decToString(COLON_SEPARATOR_STYLE, fDec, DEFAULT_DEC_PRECISION);
    }

    /** Signed declination as colon-separated degrees, minutes and seconds, to iPrecision decimals. */
    public String decToString(int iPrecision) {
        return decToString(COLON_SEPARATOR_STYLE, fDec, iPrecision);
    }

    /** iRa (taken modulo 360 degrees) as hours, minutes and seconds in the given style. */
    public static String raToString(int iStyle, Angle iRa) {
        return raToString(iStyle, iRa, DEFAULT_RA_PRECISION);
    }

    /** iDec as signed degrees, minutes and seconds in the given style. */
    public static String decToString(int iStyle, Angle iDec) {
        return decToString(iStyle, iDec, DEFAULT_DEC_PRECISION);
    }

    private static String raToString(int iStyle, Angle iRa, int iPrecision) {
        String lText = sexagesimal(iRa.normalizedNonnegative().inDegrees() / 15.0, iStyle, iPrecision);
        // Rounding up to 24h wraps to 0h.
        return lText.startsWith("24") ? "00" + lText.substring(2) : lText;
    }

    private static String decToString(int iStyle, Angle iDec, int iPrecision) {
        double lDegrees = iDec.inDegrees();
        String lText = sexagesimal(Math.abs(lDegrees), iStyle, iPrecision);
        // The sign is written apart from the degrees, which may be 00; "-00:00:00" is shown
        // without its sign.
        boolean lNegative = lDegrees < 0 && !lText.matches("[0:. ]*");
        return (lNegative ? "-" : "+") + lText;
    }

    /** A non-negative value as "AA:BB:CC.c..." (or space-separated), rounded to iPrecision decimals. */
    private static String sexagesimal(double iValue, int iStyle, int iPrecision) {
        long lScale = (long) Math.pow(10, iPrecision);
        // Round once, on the seconds, so that 59.9999 s carries into the minutes.
        long lTotal = Math.round(iValue * 3600.0 * lScale);
        long lWhole = lTotal / (3600 * lScale);
        long lMinutes = lTotal / (60 * lScale) % 60;
        double lSeconds = (double) (lTotal % (60 * lScale)) / lScale;
        String lSeparator = iStyle == SPACE_SEPARATOR_STYLE ? " " : ":";
        String lSecondsFormat = iPrecision > 0 ? "%0" + (iPrecision + 3) + "." + iPrecision + "f" : "%02.0f";
        return String.format(Locale.US, "%02d%s%02d%s" + lSecondsFormat, lWhole, lSeparator, lMinutes, lSeparator, lSeconds);
    }

    @Override
    public boolean equals(Object iOther) {
        return iOther instanceof Coords && ((Coords) iOther).fRa.equals(fRa) && ((Coords) iOther).fDec.equals(fDec);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fRa, fDec);
    }

    /** "RA Dec" in colon style, readable by {@link #valueOf(String)}. */
    @Override
    public String toString() {
        return raToString() + " " + decToString();
    }
}
