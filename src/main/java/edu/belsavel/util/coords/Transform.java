package edu.belsavel.util.coords;

import Jama.Matrix;

import edu.belsavel.util.angle.Angle;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * Telescope attitude transforms between the V2/V3 plane and the sky, and plane polygon tests.
 */
public final class Transform {

    private Transform() {
    }

    /**
     * The attitude matrix that puts the V2/V3 point (iV2, iV3) on the sky at (iRa, iDec), with the
     * V3 axis at position angle iRoll there. It turns V-frame unit vectors into sky unit vectors.
     */
    public static Matrix createTelescopeAttitudeMatrix(Angle iV2, Angle iV3, Angle iRa, Angle iDec, Angle iRoll) {
        Matrix lV2 = rotate(3, -iV2.inDegrees());
        Matrix lV3 = rotate(2, iV3.inDegrees());
        Matrix lRoll = rotate(1, -iRoll.inDegrees());
        Matrix lDec = rotate(2, -iDec.inDegrees());
        Matrix lRa = rotate(3, iRa.inDegrees());
        return lRa.times(lDec).times(lRoll).times(lV3).times(lV2);
    }

    /** The V2/V3 position (lon = V2, lat = V3) at which the sky position iSky appears. */
    public static Coords vCoordAtSkyPosition(Coords iSky, Matrix iAttitude) {
        return fromUnitVector(iAttitude.transpose().times(unitVector(iSky.ra(), iSky.dec())));
    }

    /** The sky position of the V2/V3 position iV (lon = V2, lat = V3). */
    public static Coords skyPositionAtVCoord(Coords iV, Matrix iAttitude) {
        Coords lSky = fromUnitVector(iAttitude.times(unitVector(iV.lon(), iV.lat())));
        return new Coords(lSky.ra().normalizedNonnegative(), lSky.dec());
    }

    public static boolean polygonContains(double iX, double iY, Point2D[] iVertices) {
        if (iVertices == null || iVertices.length < 3) {
            return false;
        }
        Path2D.Double lPath = new Path2D.Double();
        lPath.moveTo(iVertices[0].getX(), iVertices[0].getY());
        for (int i = 1; i < iVertices.length; i++) {
            lPath.lineTo(iVertices[i].getX(), iVertices[i].getY());
        }
        lPath.closePath();
        return lPath.contains(iX, iY);
    }

    /** The distance from (iX, iY) to the nearest edge of the polygon; Double.MAX_VALUE without edges. */
    public static double distanceToEdge(double iX, double iY, Point2D[] iVertices) {
        double lMin = Double.MAX_VALUE;
        if (iVertices != null && iVertices.length > 1) {
            for (int i = 0; i < iVertices.length; i++) {
                Point2D lA = iVertices[i];
                Point2D lB = iVertices[(i + 1) % iVertices.length];
                lMin = Math.min(lMin, Line2D.ptSegDist(lA.getX(), lA.getY(), lB.getX(), lB.getY(), iX, iY));
            }
        }
        return lMin;
    }

    private static Matrix rotate(int iAxis, double iDegrees) {
        double c = Math.cos(Math.toRadians(iDegrees));
        double s = Math.sin(Math.toRadians(iDegrees));
        return switch (iAxis) {
            case 1 -> new Matrix(new double[][] {{1, 0, 0}, {0, c, -s}, {0, s, c}});
            case 2 -> new Matrix(new double[][] {{c, 0, s}, {0, 1, 0}, {-s, 0, c}});
            default -> new Matrix(new double[][] {{c, -s, 0}, {s, c, 0}, {0, 0, 1}});
        };
    }

    private static Matrix unitVector(Angle iLon, Angle iLat) {
        double lLon = Math.toRadians(iLon.inDegrees());
        double lLat = Math.toRadians(iLat.inDegrees());
        return new Matrix(new double[][] {{Math.cos(lLon) * Math.cos(lLat)}, {Math.sin(lLon) * Math.cos(lLat)}, {Math.sin(lLat)}});
    }

    private static Coords fromUnitVector(Matrix iVector) {
        double lX = iVector.get(0, 0);
        double lY = iVector.get(1, 0);
        double lZ = iVector.get(2, 0);
        return new Coords(Angle.degrees(Math.toDegrees(Math.atan2(lY, lX))),
                Angle.degrees(Math.toDegrees(Math.atan2(lZ, Math.hypot(lX, lY)))));
    }
}
