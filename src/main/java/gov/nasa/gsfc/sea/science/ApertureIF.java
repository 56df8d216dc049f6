package gov.nasa.gsfc.sea.science;

import edu.belsavel.fov.stc.STCShape;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.siaf.SiafManager;

import java.awt.geom.Point2D;
import java.util.List;

import org.jdom2.Element;

/**
 * An aperture of an instrument's focal plane as the field-of-view code draws and measures it.
 * Positions are in the V2/V3 plane, in arcseconds.
 */
public interface ApertureIF {

    /** The name of the aperture's sub-FoV in Aladin. */
    String getAladinName();

    String getName();

    String getType();

    String getGroup();

    String getSiafName();

    void setSiafName(String iSiafName);

    String getVTTName();

    /** The reference (nominal centre) position of the aperture in the V2/V3 plane. */
    Point2D.Double getReferenceOffset();

    double getAngleOffset();

    double getCompositePrimaryAngle();

    ApertureIF getCompositePrimaryAperture();

    ApertureIF createOffsetCopy(String iName, Point2D.Double iXYInstrumentOffset, boolean iOffsetReferencePoint);

    Point2D.Double rotateCoord(Coords iPos1, double iOrient);

    Point2D.Double computePosTarg(String iPos1, String iPos2, double iOrient);

    Coords computePosTargDestination(Point2D.Double iPosTarg, Coords iOriginPosition, Angle iObservatoryRoll);

    boolean contains(double iX, double iY);

    double maxExtent(double iX, double iY);

    double minExtent(double iX, double iY);

    double guaranteedCoverageRadius(double iX, double iY);

    double maxSpread(double iV2Ref, double iV3Ref, double iPad, ApertureIF iRelativeAperture, Aperture.SpreadType iType);

    Point2D.Double getVOffsetFromXYOffset(Point2D.Double iXYOffset);

    Point2D.Double getVReferencePoint(ApertureIF iAperture, Point2D.Double iVReferencePoint, Point2D.Double iVOffset);

    Point2D.Double[] getRelativeVPosition(Point2D.Double iVReference, boolean iInvert);

    Point2D.Double[] getRelativeVPosition(ApertureIF iAperture, Point2D.Double iVReferencePoint, Point2D.Double iVOffset, boolean iInvert);

    String getRelativeVPositionString(ApertureIF iAperture, Point2D.Double iReferencePoint);

    List<STCShape> getSTCShapes(List<STCShape> iShapes, ApertureIF iRelativeAperture, Point2D.Double iVOffset,
            boolean iInvert, Coords iOriginPosition, Angle iObservatoryRoll);

    /** The FoV VOTable RESOURCE of this aperture, relative to another aperture and offset. */
    Element getDomElementVOffset(ApertureIF iRelativeAperture, Point2D.Double iVOffset);

    /** Adds this (primitive) aperture's polygon TABLE to the given container. */
    void addSimpleTableContent(Element iTableContainer, ApertureIF iRelativeAperture, Point2D.Double iVOffset);

    SiafManager getSiafManager();

    String toDebugString();

    /** Direction in degrees, counter-clockwise from +V2, from the reference point to (iX, iY). */
    default double angleToFiducial(double iX, double iY) {
        Point2D.Double lRef = getReferenceOffset();
        return angleTo(lRef.x, lRef.y, iX, iY);
    }

    /** Direction in degrees, counter-clockwise from +x, from (iX1, iY1) to (iX2, iY2). */
    static double angleTo(double iX1, double iY1, double iX2, double iY2) {
        return Math.toDegrees(Math.atan2(iY2 - iY1, iX2 - iX1));
    }
}
