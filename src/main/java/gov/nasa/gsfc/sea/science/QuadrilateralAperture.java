package gov.nasa.gsfc.sea.science;

import Jama.Matrix;

import edu.belsavel.fov.stc.STCPolygon;
import edu.belsavel.fov.stc.STCShape;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.coords.Transform;

import gov.nasa.gsfc.util.resources.DataContainer;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

import org.jdom2.Element;

/**
 * An aperture with four corners given in its own XY frame (arcsec from its reference point,
 * resource keys V0x/V0y..V3x/V3y), placed in V2/V3 space by the reference offset and angle.
 */
public class QuadrilateralAperture extends Aperture {

    private final Point2D.Double[] fXYVerteces = new Point2D.Double[4];

    @Override
    public void initFromResources(DataContainer iData) {
        super.initFromResources(iData);
        for (int i = 0; i < 4; i++) {
            fXYVerteces[i] = new Point2D.Double(iData.getDataValueAsDouble("V" + i + "x"), iData.getDataValueAsDouble("V" + i + "y"));
        }
        fVSpaceComputed = false;
    }

    @Override
    protected void computeVSpacePostion(Point2D.Double iVRef, Point2D.Double iXYRef, double iScaleX, double iScaleY,
            double iBetaX, double iBetaY) {
        Point2D.Double lVRef = (iVRef == null) ? getReferenceOffset() : iVRef;
        fVSpaceVerteces = new Point2D.Double[4];
        for (int i = 0; i < 4; i++) {
            fVSpaceVerteces[i] = convertXYToV(fXYVerteces[i], lVRef, iXYRef, iScaleX, iScaleY, iBetaX, iBetaY);
        }
    }

    /** The middle of the Y range of the corners (aperture frame, arcsec). */
    public double getYMidpoint() {
        double lMin = Double.MAX_VALUE;
        double lMax = -Double.MAX_VALUE;
        for (Point2D.Double lVertex : fXYVerteces) {
            lMin = Math.min(lMin, lVertex.y);
            lMax = Math.max(lMax, lVertex.y);
        }
        return (lMin + lMax) / 2.0;
    }

    /** A copy named iName whose corners are limited to Y in [iYMin, iYMax] (aperture frame). */
    public QuadrilateralAperture createTrimmedYCopy(String iName, double iYMin, double iYMax) {
        return createTrimmedCopy(iName, -Double.MAX_VALUE, Double.MAX_VALUE, iYMin, iYMax);
    }

    /** A copy named iName trimmed to iWidth x iHeight (arcsec) around the middle of its corners. */
    public QuadrilateralAperture createTrimmedCopy(String iName, double iWidth, double iHeight) {
        double lXMid = (fXYVerteces[0].x + fXYVerteces[1].x + fXYVerteces[2].x + fXYVerteces[3].x) / 4.0;
        double lYMid = getYMidpoint();
        return createTrimmedCopy(iName, lXMid - iWidth / 2.0, lXMid + iWidth / 2.0, lYMid - iHeight / 2.0, lYMid + iHeight / 2.0);
    }

    private QuadrilateralAperture createTrimmedCopy(String iName, double iXMin, double iXMax, double iYMin, double iYMax) {
        QuadrilateralAperture lCopy = (QuadrilateralAperture) cloneAperture();
        lCopy.setName(iName);
        lCopy.setVTTName(iName);
        lCopy.setSiafName(getSiafName());
        for (int i = 0; i < 4; i++) {
            lCopy.fXYVerteces[i] = new Point2D.Double(Math.min(iXMax, Math.max(iXMin, fXYVerteces[i].x)),
                    Math.min(iYMax, Math.max(iYMin, fXYVerteces[i].y)));
        }
        lCopy.fVSpaceComputed = false;
        return lCopy;
    }

    @Override
    public boolean contains(double iX, double iY) {
        return Transform.polygonContains(iX, iY, getVSpaceVerteces());
    }

    @Override
    public double maxExtent(double iX, double iY) {
        double lMax = 0.0;
        for (Point2D.Double lVertex : getVSpaceVerteces()) {
            lMax = Math.max(lMax, lVertex.distance(iX, iY));
        }
        return lMax;
    }

    @Override
    public double minExtent(double iX, double iY) {
        return contains(iX, iY) ? 0.0 : Transform.distanceToEdge(iX, iY, getVSpaceVerteces());
    }

    @Override
    public double guaranteedCoverageRadius(double iX, double iY) {
        return contains(iX, iY) ? Transform.distanceToEdge(iX, iY, getVSpaceVerteces()) : 0.0;
    }

    /**
     * The largest angle (degrees) on the iSpreadType side of the direction from (iXRef, iYRef) to
     * the reference point of iAper (this aperture if null) at which a corner lies, widened by the
     * angle iPad subtends at that corner; 180 when the point is inside.
     */
    @Override
    public double maxSpread(double iXRef, double iYRef, double iPad, ApertureIF iAper, SpreadType iSpreadType) {
        if (contains(iXRef, iYRef)) {
            return 180;
        }
        double lFiducial = ((iAper == null) ? this : iAper).angleToFiducial(iXRef, iYRef);
        double lMax = 0.0;
        double lDistance = 0.0;
        for (Point2D.Double lVertex : getVSpaceVerteces()) {
            double lSpread = ApertureIF.angleTo(iXRef, iYRef, lVertex.x, lVertex.y) - lFiducial;
            lSpread = (iSpreadType == SpreadType.NEG) ? -lSpread : lSpread;
            lSpread = (lSpread <= -180) ? lSpread + 360 : (lSpread > 180) ? lSpread - 360 : lSpread;
            if (lSpread > lMax) {
                lMax = lSpread;
                lDistance = lVertex.distance(iXRef, iYRef);
            }
        }
        return (lDistance > 0.0) ? lMax + Math.toDegrees(Math.asin(iPad / lDistance)) : lMax;
    }

    /** One polygon TABLE of the corners, relative to the reference aperture (or this one). */
    @Override
    public void addTableContent(Element iElement, ApertureIF iRelativeAperture, Point2D.Double iVOffset) {
        Element lTable = new Element("TABLE", VO_TABLE_NAMESPACE);
        lTable.setAttribute("ID", getAladinName());
        lTable.setAttribute("name", getAladinName());
        lTable.addContent(VoTableUtil.getElement("PARAM", new String[][] {{"name", "Region"}, {"value", "Polygon"}}));
        lTable.addContent(VoTableUtil.getField("VXO", "VertexXOffset", "float", "arcsec", "stc:AstroCoordArea/Region/reg:Polygon/Vertex/Position[1]"));
        lTable.addContent(VoTableUtil.getField("VYO", "VertexYOffset", "float", "arcsec", "stc:AstroCoordArea/Region/reg:Polygon/Vertex/Position[2]"));
        lTable.addContent(VoTableUtil.getPolygonTableData(getAladinName(), getRelativeVPosition(iRelativeAperture, getReferenceOffset(), iVOffset, true)));
        iElement.addContent(lTable);
    }

    /** The corners on the sky with the V origin at iOriginPosition and the given roll. */
    @Override
    public List<STCShape> getSTCShapes(List<STCShape> iShapes, ApertureIF iRelativeAperture, Point2D.Double iVOffset,
            boolean iInvert, Coords iOriginPosition, Angle iObservatoryRoll) {
        List<STCShape> lShapes = (iShapes == null) ? new Vector<>() : iShapes;
        Matrix lAttitude = Transform.createTelescopeAttitudeMatrix(Angle.ZERO, Angle.ZERO, iOriginPosition.ra(), iOriginPosition.dec(), iObservatoryRoll);
        Point2D.Double[] lRelative = getRelativeVPosition(getVReferencePoint(iRelativeAperture, getReferenceOffset(), iVOffset), iInvert);
        Coords[] lCoords = new Coords[lRelative.length];
        for (int i = 0; i < lRelative.length; i++) {
            lCoords[i] = Transform.skyPositionAtVCoord(new Coords(Angle.arcsecs(lRelative[i].x), Angle.arcsecs(lRelative[i].y)), lAttitude);
        }
        lShapes.add(new STCPolygon(lCoords));
        return lShapes;
    }
}
