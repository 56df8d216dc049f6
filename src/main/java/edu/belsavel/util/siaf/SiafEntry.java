package edu.belsavel.util.siaf;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;

/**
 * One aperture of a Science Instrument Aperture File: its reference point in the V2/V3 plane, the
 * angle and parity of its ideal frame, and its corners in ideal coordinates (arcsec). Field names
 * follow the SIAF columns.
 */
public class SiafEntry {

    public String AperName;
    public String InstrName;
    public Angle V2Ref = Angle.ZERO;
    public Angle V3Ref = Angle.ZERO;
    /** Angle from the V3 axis to the ideal Y axis. */
    public Angle V3IdlYAng = Angle.ZERO;
    /** +1 or -1: the handedness of the ideal frame against V2/V3. */
    public int VIdlParity = -1;
    public double[] XIdlVert = new double[0];
    public double[] YIdlVert = new double[0];
    /** The manager of the SIAF this entry came from, or null. */
    public SiafManager siafManager;

    private Point2D.Double[] fVSpaceVerteces = null;

    public String getApertureName() {
        return AperName;
    }

    /** The corners in the V2/V3 plane, arcsec (cached; see {@link #resetVSpaceVerteces}). */
    public Point2D.Double[] getVSpaceVerteces() {
        if (fVSpaceVerteces == null) {
            fVSpaceVerteces = new Point2D.Double[XIdlVert.length];
            for (int i = 0; i < XIdlVert.length; i++) {
                Coords lV = idlToV(new Point2D.Double(XIdlVert[i], YIdlVert[i]));
                fVSpaceVerteces[i] = new Point2D.Double(lV.lon().inArcsecs(), lV.lat().inArcsecs());
            }
        }
        return fVSpaceVerteces;
    }

    public void resetVSpaceVerteces() {
        fVSpaceVerteces = null;
    }

    /** The V2/V3 position (lon = V2, lat = V3) of an ideal-frame point given in arcsec. */
    public Coords idlToV(Point2D iIdl) {
        double lAngle = Math.toRadians(V3IdlYAng.inDegrees());
        double lV2 = V2Ref.inArcsecs() + VIdlParity * iIdl.getX() * Math.cos(lAngle) + iIdl.getY() * Math.sin(lAngle);
        double lV3 = V3Ref.inArcsecs() - VIdlParity * iIdl.getX() * Math.sin(lAngle) + iIdl.getY() * Math.cos(lAngle);
        return new Coords(Angle.arcsecs(lV2), Angle.arcsecs(lV3));
    }

    /** The ideal-frame point (arcsec) of a V2/V3 position; the exact inverse of {@link #idlToV}. */
    public Point2D.Double vToIdlPrecise(Coords iV) {
        double lAngle = Math.toRadians(V3IdlYAng.inDegrees());
        double lDV2 = iV.lon().inArcsecs() - V2Ref.inArcsecs();
        double lDV3 = iV.lat().inArcsecs() - V3Ref.inArcsecs();
        double lX = VIdlParity * (lDV2 * Math.cos(lAngle) - lDV3 * Math.sin(lAngle));
        double lY = lDV2 * Math.sin(lAngle) + lDV3 * Math.cos(lAngle);
        return new Point2D.Double(lX, lY);
    }

    @Override
    public String toString() {
        return AperName;
    }
}
