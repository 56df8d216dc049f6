/*
 * Models a sky polygon as an ordered array of vertices and writes it as an STC POLYGON string or
 * an SVG polygon. The STC string lists each vertex as ra and dec in degrees. It reverses the
 * vertex order when the first three vertices turn one way, so the written winding depends only on
 * those three points. The SVG points and the extent both use the base class's arcsecond offsets
 * from a reference point.
 */
package edu.belsavel.fov.stc;

import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class STCPolygon extends STCShape {

    private static final DecimalFormat DEGREES;
    static {
        // Gives up to eleven decimals with a dot separator and no trailing zeros. DOWN truncates
        // toward zero, so 12.3456789012345 prints as 12.34567890123.
        DEGREES = new DecimalFormat("#.###########", DecimalFormatSymbols.getInstance(Locale.ROOT));
        DEGREES.setRoundingMode(RoundingMode.DOWN);
    }
    private final Coords[] fCoords; // Array of all the coordinates of all the points of this polygon

    public STCPolygon(Coords[] iCoords) {
        // The array is stored as given, and getCoords hands back this same array.
        this.fCoords = iCoords;
    }

    /**
     * Get STC string representing the current shape.
     */
    @Override
    public String getSTCString() {
        StringBuilder sb = new StringBuilder();
        sb.append("POLYGON ICRS ");
        // Only the vertex order differs between the branches; values and formatting are the same.
        if (isClockwiseInCelestial()) {
            // Reverse the order
            for (int i = fCoords.length - 1; i >= 0; i--) {
                sb
                        .append(DEGREES.format(fCoords[i].ra().inDegrees()))
                        .append(" ")
                        .append(DEGREES.format(fCoords[i].dec().inDegrees()))
                        .append(" ");
            }
        } else {
            for (Coords lCoord : fCoords) {
                sb
                        .append(DEGREES.format(lCoord.ra().inDegrees()))
                        .append(" ")
                        .append(DEGREES.format(lCoord.dec().inDegrees()))
                        .append(" ");
            }
        }
        return sb.toString();
    }

    @Override
    public Coords[] getCoords() {
        return fCoords;
    }

    @Override
    public String getShortType() {
        return "P";
    }

    private boolean isClockwiseInCelestial() {
        // The orientation is decided by the sign of the determinant of the first three points.
        if (fCoords.length < 3) {
            return false;
        }
        Coords a = fCoords[0];
        Coords b = fCoords[1];
        Coords c = fCoords[2];
        double ax = a.ra().inDegrees();
        double bx = b.ra().inDegrees();
        double cx = c.ra().inDegrees();
        double ay = a.dec().inDegrees();
        double by = b.dec().inDegrees();
        double cy = c.dec().inDegrees();
        // The cross product of b-a and c-a, with ra as x and dec as y. For a=(0,0), b=(1,0) and
        // c=(0,1) it is 1, so the method returns true and the STC string is reversed.
        double determinant = bx * cy + ax * by + ay * cx - (ay * bx + by * cx + ax * cy);
        return determinant > 0.0;
    }

    @Override
    public Element getSvgRepresentation(Document iDoc, Coords iReferencePoint, String iStyle) {
        // Create a new polygon
        Element lPolygon = iDoc.createElementNS("http://www.w3.org/2000/svg", "polygon");

        StringBuffer lSb = new StringBuffer();
        for (int i = 0; i < fCoords.length; i++) {
            Point2D.Double lP = getPoint(iReferencePoint, fCoords[i]);
            // Each vertex adds an "x y " pair, which is the form the SVG points attribute reads.
            lSb.append(lP.x + " " + lP.y + " ");
        }
        lPolygon.setAttribute("points", lSb.toString());
        lPolygon.setAttribute("style", iStyle);
        return lPolygon;
    }

    @Override
    public Rectangle2D.Double getSvgExtent(Coords iReferencePoint) {
        Rectangle2D.Double lRect = new Rectangle2D.Double();
        if (fCoords.length == 0) {
            return new Rectangle2D.Double();
        }
        Point2D.Double lFirst = getPoint(iReferencePoint, fCoords[0]);
        // Starting from a zero-size rectangle at the first vertex and adding each other vertex
        // gives the smallest box holding them all.
        lRect.setRect(lFirst.x, lFirst.y, 0, 0);
        for (int i = 1; i < fCoords.length; i++) {
            lRect.add(getPoint(iReferencePoint, fCoords[i]));
        }
        return lRect;
    }
}
