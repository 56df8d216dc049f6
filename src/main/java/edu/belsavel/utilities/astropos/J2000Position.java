package edu.belsavel.utilities.astropos;

/**
 * A sky position in J2000 equatorial coordinates, in degrees.
 */
public class J2000Position {

    public final double RA_J2000;
    public final double DEC_J2000;

    public J2000Position(double iRaDegrees, double iDecDegrees) {
        RA_J2000 = iRaDegrees;
        DEC_J2000 = iDecDegrees;
    }
}
