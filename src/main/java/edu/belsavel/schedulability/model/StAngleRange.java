/*
 * Holds two angles in degrees as given, with no normalization or ordering check.
 */
package edu.belsavel.schedulability.model;

/** A range of angles in degrees. */
public class StAngleRange {
    private final double fStartAngle;
    private final double fEndAngle;

    public StAngleRange(double iStartAngle, double iEndAngle) {
        fStartAngle = iStartAngle;
        fEndAngle = iEndAngle;
    }

    public double getfStartAngle() {
        return fStartAngle;
    }

    public double getfEndAngle() {
        return fEndAngle;
    }

    @Override
    public String toString() {
        // Joins the angles with "-", e.g. (10, 20.5) gives "10.0-20.5".
        return fStartAngle + "-" + fEndAngle;
    }
}
