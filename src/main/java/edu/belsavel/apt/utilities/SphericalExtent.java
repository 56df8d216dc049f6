/*
 * Models a longitude/latitude box as two AngleRange values, x for longitude and y for latitude,
 * built from degree bounds, Angle bounds, a single point or a Coords. Each transformation
 * (expandBy, offsetBy, span) applies the matching AngleRange method to each axis and returns a new
 * extent. Equality and hashing compare the two ranges.
 */
package edu.belsavel.apt.utilities;

import com.google.common.base.Preconditions;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.List;
import java.util.Objects;

/**
 * A rectilinear region on the spherical surface.
 */
public class SphericalExtent {

    private final AngleRange fXrange;
    private final AngleRange fYrange;

    public SphericalExtent(AngleRange iXRange, AngleRange iYRange) {
        fXrange = Objects.requireNonNull(iXRange);
        fYrange = Objects.requireNonNull(iYRange);
    }

    /**
     * Arguments run xmin, ymin, xmax, ymax rather than as x and y pairs; they are regrouped into
     * per-axis ranges here.
     */
    public SphericalExtent(double iXminDegrees, double iYminDegrees, double iXmaxDegrees, double iYmaxDegrees) {
        this(AngleRange.of(iXminDegrees, iXmaxDegrees), AngleRange.of(iYminDegrees, iYmaxDegrees));
    }

    public SphericalExtent(Angle iXmin, Angle iYmin, Angle iXmax, Angle iYmax) {
        this(AngleRange.of(iXmin, iXmax), AngleRange.of(iYmin, iYmax));
    }

    public SphericalExtent(double iXDegrees, double iYDegrees) {
        this(Angle.degrees(iXDegrees), Angle.degrees(iYDegrees));
    }

    /**
     * A point becomes a zero-width extent whose min and max are the same angle on each axis.
     */
    public SphericalExtent(Angle iX, Angle iY) {
        this(iX, iY, iX, iY);
    }

    /**
     * Longitude maps to x and latitude to y.
     */
    public SphericalExtent(Coords iCoords) {
        this(iCoords.lon(), iCoords.lat());
    }

    public static SphericalExtent of(double iXmin, double iYmin, double iXMax, double iYmax) {
        return new SphericalExtent(iXmin, iYmin, iXMax, iYmax);
    }

    public static SphericalExtent of(double iXDegrees, double iYdegrees) {
        return new SphericalExtent(iXDegrees, iYdegrees);
    }

    public AngleRange getXRange() {
        return fXrange;
    }

    public Angle getXMin() {
        return getXRange().getMin();
    }

    public Angle getXMax() {
        return getXRange().getMax();
    }

    public AngleRange getYRange() {
        return fYrange;
    }

    public Angle getYMin() {
        return getYRange().getMin();
    }

    public Angle getYMax() {
        return getYRange().getMax();
    }

    /**
     * Corners run min-x first (top, then bottom), then max-x (top, then bottom), so consecutive
     * corners do not trace the outline.
     */
    public List<Coords> corners() {
        return List.of(
            new Coords(getXMin(), getYMax()),
            new Coords(getXMin(), getYMin()),
            new Coords(getXMax(), getYMax()),
            new Coords(getXMax(), getYMin()));
    }

    public SphericalExtent expandBy(Angle iSpread) {
        // A negative spread is rejected with IllegalArgumentException; zero is allowed.
        Preconditions.checkArgument(iSpread.isGreaterThanOrEqual(Angle.ZERO));
        return new SphericalExtent(
            getXRange().expandBy(iSpread),
            getYRange().expandBy(iSpread));
    }

    public SphericalExtent expandBy(double iSpreadDegrees) {
        return expandBy(Angle.degrees(iSpreadDegrees));
    }

    public SphericalExtent offsetBy(double iOffsetXDegrees, double iOffsetYDegrees) {
        return offsetBy(Angle.degrees(iOffsetXDegrees), Angle.degrees(iOffsetYDegrees));
    }

    public SphericalExtent offsetBy(Angle iOffsetX, Angle iOffsetY) {
        return new SphericalExtent(
            fXrange.offsetBy(iOffsetX),
            fYrange.offsetBy(iOffsetY));
    }

    /**
     * The Coords components are used as deltas: lon shifts x and lat shifts y.
     */
    public SphericalExtent offsetBy(Coords iOffset) {
        Angle dx = iOffset.lon();
        Angle dy = iOffset.lat();
        return new SphericalExtent(
            fXrange.offsetBy(dx),
            fYrange.offsetBy(dy));
    }

    public SphericalExtent span(SphericalExtent iOther) {
        // A null other is treated as an empty extent, so span can fold over extents starting from
        // null.
        if (iOther == null) {
            return this;
        }
        return new SphericalExtent(
            fXrange.span(iOther.fXrange),
            fYrange.span(iOther.fYrange));
    }

    @Override
    public boolean equals(Object iOther) {
        if (this == iOther) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals a plain
        // SphericalExtent.
        if (iOther == null || getClass() != iOther.getClass()) {
            return false;
        }
        SphericalExtent lOtherSE = (SphericalExtent) iOther;
        return getXRange().equals(lOtherSE.getXRange()) &&
            getYRange().equals(lOtherSE.getYRange());
    }

    @Override
    public int hashCode() {
        return Objects.hash(fXrange, fYrange);
    }

    @Override
    public String toString() {
        return String.format(
            "SphericalExtent[(xmin=%s,ymin=%s), (xmax=%s,ymax=%s)]",
            getXMin(),
            getYMin(),
            getXMax(),
            getYMax());
    }

}
