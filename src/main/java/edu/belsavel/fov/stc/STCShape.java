/*
 * Defines what every STC shape provides: an STC text form, its vertices, a one-letter type, and an
 * SVG element with its extent. It also joins the STC strings of several shapes. It turns sky
 * coordinates into arcsecond offsets from a reference point, which subclasses use for SVG
 * geometry.
 */
package edu.belsavel.fov.stc;

import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class STCShape {

    public abstract String getSTCString();
    public abstract Coords[] getCoords();
    public abstract String getShortType();
    public abstract Element getSvgRepresentation(Document iDoc, Coords iReferencePoint, String iStyle);
    public abstract Rectangle2D.Double getSvgExtent(Coords iReferencePoint);
    protected static int DEG_TO_ARCSECS = 3600;

    /**
     * This is a convenience method for when there is more than one shape in a plane.
     */
    public static String getCompoundSTCString(List<STCShape> iShapes) {
        // A null list and an empty list both give an empty string. Strings are joined with no
        // separator, so this relies on each shape's own trailing space.
        String lCompoundString = "";
        if (iShapes != null) {
            final StringBuilder lSTCStringBuilder = new StringBuilder();
            for (STCShape lShape : iShapes) {
                lSTCStringBuilder.append(lShape.getSTCString());
            }
            lCompoundString = lSTCStringBuilder.toString();
        }
        return lCompoundString;
    }

    protected Point2D.Double getPoint(Coords iReferencePoint, Coords iCoord) {
        // Offsets are in arcseconds: an ra difference of 0.01 degrees gives x = 36.
        double x = iCoord.ra().minus(iReferencePoint.ra()).normalizedAllowNegativeDegrees() * DEG_TO_ARCSECS;
        double y = iCoord.dec().minus(iReferencePoint.dec()).normalizedAllowNegativeDegrees() * DEG_TO_ARCSECS;
        return new Point2D.Double(x, y);
    }
}
