package edu.belsavel.apt.model;

import edu.belsavel.apt.utilities.AngleRange;
import edu.belsavel.util.angle.Angle;

/**
 * A range of position angles (degrees, inclusive, may cross zero) in which part of an exposure's
 * field of view can lie, seen from the extent center.
 */
public class OrientRange {

    private final AngleRange fRange;

    public OrientRange(double iMinDegrees, double iMaxDegrees) {
        fRange = AngleRange.of(iMinDegrees, iMaxDegrees);
    }

    public boolean inRange(Angle iAngle) {
        return fRange.contains(iAngle);
    }

    @Override
    public String toString() {
        return "[" + fRange.getMin().inDegrees() + "," + fRange.getMax().inDegrees() + "]";
    }
}
