package edu.belsavel.libmpt.planner.strategy;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The rectangle of sky the grid search steps over: a center and a width along the dispersion
 * axis and a height across it, both in arcseconds.
 */
public class SearchArea {

    private final Coords fCenter;
    private final double fWidth;
    private final double fHeight;

    public SearchArea(Coords iCenter, double iWidth, double iHeight) {
        fCenter = iCenter;
        fWidth = iWidth;
        fHeight = iHeight;
    }

    public Coords getCenter() {
        return fCenter;
    }

    public double getWidth() {
        return fWidth;
    }

    public double getHeight() {
        return fHeight;
    }

    /**
     * Grid points along the width: one at each end and every step between (at least one).
     */
    public int getXSteps(double iStep) {
        return steps(fWidth, iStep);
    }

    public int getYSteps(double iStep) {
        return steps(fHeight, iStep);
    }

    private static int steps(double iLength, double iStep) {
        return iStep <= 0.0 ? 1 : (int) Math.floor(iLength / iStep + 1e-9) + 1;
    }

    /**
     * The four corners, with the width along RA and the height along Dec.
     */
    public Iterable<Coords> getCorners() {
        List<Coords> lCorners = new ArrayList<>();
        for (int lSx = -1; lSx <= 1; lSx += 2) {
            for (int lSy = -1; lSy <= 1; lSy += 2) {
                lCorners.add(FieldAssesmentStrategy.fromMsaFrame(fCenter, Angle.ZERO, new Point2D.Double(lSx * fWidth / 2.0, lSy * fHeight / 2.0)));
            }
        }
        return lCorners;
    }

    /**
     * The grid pointings for the step, laid out along the MSA axes at the given aperture PA and
     * centred on the area's center.
     */
    public List<Coords> getPointings(double iStep, Angle iApa) {
        int lNx = getXSteps(iStep);
        int lNy = getYSteps(iStep);
        List<Coords> lPointings = new ArrayList<>();
        for (int lJ = 0; lJ < lNy; ++lJ) {
            for (int lI = 0; lI < lNx; ++lI) {
                double lX = (lI - (lNx - 1) / 2.0) * iStep;
                double lY = (lJ - (lNy - 1) / 2.0) * iStep;
                lPointings.add(FieldAssesmentStrategy.fromMsaFrame(fCenter, iApa, new Point2D.Double(lX, lY)));
            }
        }
        return lPointings;
    }
}
