package edu.belsavel.apt.model.toolinterfaces;

import java.util.Vector;

import edu.belsavel.apt.model.OrientRange;
import edu.belsavel.util.coords.Coords;

/**
 * The part of the sky an exposure can cover: an annulus around a center (from the minimum to the
 * maximum radius, plus a padding) and, when the orient is fixed, the position angle ranges from
 * the center in which the field lies. A NaN orient means any orient.
 */
public class ExposureExtent {

    private Coords fExtentCenter;
    private final double fMaxRadiusArcSec;
    private final double fMinRadiusArcSec;
    private final double fOrientDegrees;
    private double fPaddingArcSec = 0;
    private final Vector<OrientRange> fOrientRanges = new Vector<OrientRange>();

    public ExposureExtent(Coords iCenter, double iMaxRadiusArcSec, double iMinRadiusArcSec, double iOrientDegrees) {
        fExtentCenter = iCenter;
        fMaxRadiusArcSec = iMaxRadiusArcSec;
        fMinRadiusArcSec = iMinRadiusArcSec;
        fOrientDegrees = iOrientDegrees;
    }

    public Coords getExtentCenter() {
        return fExtentCenter;
    }

    public void setExtentCenter(Coords iCenter) {
        fExtentCenter = iCenter;
    }

    /** Outer radius, padding included. */
    public double getMaxExtentArcMin() {
        return (fMaxRadiusArcSec + fPaddingArcSec) / 60.0;
    }

    /** Inner radius, shrunk by the padding (never below 0). */
    public double getMinExtentArcMin() {
        return Math.max(0, fMinRadiusArcSec - fPaddingArcSec) / 60.0;
    }

    public boolean validMinExtent() {
        return !Double.isNaN(fMinRadiusArcSec) && fMinRadiusArcSec < fMaxRadiusArcSec;
    }

    public void setPadding(double iPaddingArcSec) {
        fPaddingArcSec = iPaddingArcSec;
    }

    /** The position angle ranges (from the center) the field can lie in; empty for any. */
    public Vector<OrientRange> getOrientRanges() {
        return fOrientRanges;
    }

    @Override
    public String toString() {
        return "Extent[center=" + fExtentCenter + " max=" + getMaxExtentArcMin() + "' min=" + getMinExtentArcMin()
                + "' orient=" + fOrientDegrees + " ranges=" + fOrientRanges + "]";
    }
}
