package edu.belsavel.libmpt.planner.strategy;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Set;

/**
 * The box, along the MSA axes at a plan angle, that holds a set of sources plus the strategy's
 * padding: where the grid search should put its pointings.
 */
public class HeatMapExtent {

    private final Point2D.Double fCenter;
    private final double fXLength;
    private final double fYLength;

    private HeatMapExtent(Point2D.Double iCenter, double iXLength, double iYLength) {
        fCenter = iCenter;
        fXLength = iXLength;
        fYLength = iYLength;
    }

    /**
     * Null for no sources. The box is measured about iTangentPoint, or about the sources' mean
     * position when that is null.
     */
    public static HeatMapExtent calculateExtent(Set<? extends Source> iSources, Angle iApa, Point2D.Double iPadding, Coords iTangentPoint) {
        if (iSources == null || iSources.isEmpty()) {
            return null;
        }
        Coords lTangent = iTangentPoint;
        if (lTangent == null) {
            Coords lFirst = iSources.iterator().next().position();
            double lSumX = 0.0;
            double lSumY = 0.0;
            for (Source lSource : iSources) {
                Point2D.Double lP = FieldAssesmentStrategy.toMsaFrame(lFirst, Angle.ZERO, lSource.position());
                lSumX += lP.x;
                lSumY += lP.y;
            }
            lTangent = FieldAssesmentStrategy.fromMsaFrame(lFirst, Angle.ZERO, new Point2D.Double(lSumX / iSources.size(), lSumY / iSources.size()));
        }
        double lMinX = Double.MAX_VALUE;
        double lMaxX = -Double.MAX_VALUE;
        double lMinY = Double.MAX_VALUE;
        double lMaxY = -Double.MAX_VALUE;
        for (Source lSource : iSources) {
            Point2D.Double lP = FieldAssesmentStrategy.toMsaFrame(lTangent, iApa, lSource.position());
            lMinX = Math.min(lMinX, lP.x);
            lMaxX = Math.max(lMaxX, lP.x);
            lMinY = Math.min(lMinY, lP.y);
            lMaxY = Math.max(lMaxY, lP.y);
        }
        double lPadX = iPadding == null ? 0.0 : iPadding.x;
        double lPadY = iPadding == null ? 0.0 : iPadding.y;
        Coords lCenter = FieldAssesmentStrategy.fromMsaFrame(lTangent, iApa, new Point2D.Double((lMinX + lMaxX) / 2.0, (lMinY + lMaxY) / 2.0));
        return new HeatMapExtent(new Point2D.Double(lCenter.ra().inArcsecs(), lCenter.dec().inArcsecs()),
                lMaxX - lMinX + 2.0 * lPadX, lMaxY - lMinY + 2.0 * lPadY);
    }

    /**
     * RA (x) and Dec (y) of the box's center, in arcseconds.
     */
    public Point2D.Double getCenter() {
        return fCenter;
    }

    /**
     * Length along the dispersion axis, arcseconds.
     */
    public double getXLength() {
        return fXLength;
    }

    /**
     * Length across the dispersion axis, arcseconds.
     */
    public double getYLength() {
        return fYLength;
    }
}
