package edu.belsavel.utilities.pattern;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * The footprint of one tile of a pattern: one or more polygons, vertices in arcseconds.
 */
public class PatternTile {

    private final double fWidth;
    private final double fHeight;

    public PatternTile(List<? extends List<? extends Point2D>> iPolygons) {
        double lMinX = Double.POSITIVE_INFINITY, lMaxX = Double.NEGATIVE_INFINITY;
        double lMinY = Double.POSITIVE_INFINITY, lMaxY = Double.NEGATIVE_INFINITY;
        for (List<? extends Point2D> lPolygon : iPolygons) {
            for (Point2D lPoint : lPolygon) {
                lMinX = Math.min(lMinX, lPoint.getX());
                lMaxX = Math.max(lMaxX, lPoint.getX());
                lMinY = Math.min(lMinY, lPoint.getY());
                lMaxY = Math.max(lMaxY, lPoint.getY());
            }
        }
        fWidth = lMaxX > lMinX ? lMaxX - lMinX : 0.0;
        fHeight = lMaxY > lMinY ? lMaxY - lMinY : 0.0;
    }

    /** The width of the box around all vertices. */
    public double getWidth() {
        return fWidth;
    }

    /** The height of the box around all vertices. */
    public double getHeight() {
        return fHeight;
    }
}
