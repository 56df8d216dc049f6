/*
 * Models a sky circle given by a centre and an angular radius, both required to be non-null when
 * it is built. It writes the circle as an STC CIRCLE string in degrees, and as an SVG circle. The
 * SVG centre is the base class's arcsecond offset from a reference point, and the radius is also
 * in arcseconds. The same centre and radius give the square SVG bounding box.
 */
package edu.belsavel.fov.stc;

import com.google.common.base.Preconditions;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class STCCircle extends STCShape {

    private Coords fCoords = null;
    private Angle fRadius = null;

    public STCCircle(Coords iCoords, Angle iRadius) {
        fCoords = Preconditions.checkNotNull(iCoords);
        fRadius = Preconditions.checkNotNull(iRadius);
    }

    /**
     * Get STC string representing the current shape.
     */
    @Override
    public String getSTCString() {
        // %f writes six decimals and always uses a dot as the decimal separator. The trailing
        // space lets shapes be joined directly in getCompoundSTCString.
        return String.format(Locale.ROOT, "CIRCLE ICRS %f %f %f ", fCoords.ra().inDegrees(), fCoords.dec().inDegrees(), fRadius.inDegrees());
    }

    @Override
    public Coords[] getCoords() {
        // A new one-element array on each call, holding only the centre.
        return new Coords[]{fCoords};
    }

    @Override
    public String getShortType() {
        return "C";
    }

    @Override
    public Element getSvgRepresentation(Document iDoc, Coords iReferencePoint, String iStyle) {
        // Create a new circle
        Element lCircle = iDoc.createElementNS("http://www.w3.org/2000/svg", "circle");

        Point2D.Double lP = getPoint(iReferencePoint, fCoords);
        lCircle.setAttribute("cx", "" + lP.getX());
        lCircle.setAttribute("cy", "" + lP.getY());
        // The radius is in arcseconds, the same unit as cx and cy: 0.01 degrees becomes 36.
        lCircle.setAttribute("r", "" + fRadius.inDegrees() * DEG_TO_ARCSECS);
        lCircle.setAttribute("style", iStyle);

        return lCircle;
    }

    @Override
    public Rectangle2D.Double getSvgExtent(Coords iReferencePoint) {
        Point2D.Double lP = getPoint(iReferencePoint, fCoords);
        double r = fRadius.inDegrees() * DEG_TO_ARCSECS;
        // A box of side 2r around the centre: with centre (10, 20) and r = 36, x spans -26 to 46
        // and y spans -16 to 56.
        return new Rectangle2D.Double(lP.getX() - r, lP.getY() - r, 2 * r, 2 * r);
    }
}
