package edu.belsavel.jwst.msa.instrument;

import edu.belsavel.jwst.msa.instrument.quadrants.MsaFramePoint;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.Quadrant;
import edu.belsavel.jwst.prd.JwstPrdManager;
import edu.belsavel.jwst.prd.msa.MsaDimensions;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.siaf.SiafEntry;

import java.awt.geom.Point2D;

/**
 * The NIRSpec MSA as the planner's instrument: its shutters ({@link MsaLocation}) and the mapping
 * between the sky and the MSA plane. A pointing puts the array centre on the sky position; the
 * sky around it is projected onto the tangent plane (gnomonic), and the MSA's spatial (y) axis
 * points at the aperture position angle east of north, its dispersion (x) axis 90 degrees
 * clockwise from it (east at APA 0). MSA plane positions are in arcsec.
 */
public final class MsaInstrumentModel implements InstrumentModel {

    private static final MsaInstrumentModel sInstance = new MsaInstrumentModel();

    private static final double ARCSEC_PER_RADIAN = 180.0 * 3600.0 / Math.PI;

    private MsaInstrumentModel() {
    }

    public static MsaInstrumentModel getInstance() {
        return sInstance;
    }

    @Override
    public int shutterCount() {
        return Quadrant.values().length * MsaDimensions.getMaxRowsPerQuadrant() * MsaDimensions.getMaxColumnsPerQuadrant();
    }

    @Override
    public MsaLocation getShutter(int iIndex) {
        return MsaLocation.getLocation(iIndex);
    }

    @Override
    public int getColumns() {
        return MsaDimensions.getMaxColumns();
    }

    @Override
    public int getRows() {
        return MsaDimensions.getMaxRows();
    }

    @Override
    public MsaLocation getShutter(int iColumn, int iRow) {
        return MsaLocation.getLocation(iColumn, iRow);
    }

    /** Where iSky falls in the MSA plane for this pointing and aperture position angle. */
    public MsaPoint skyToMsa(Coords iSky, PointingAndOrient iPointing) {
        return skyToMsa(iSky, iPointing.getPointing().getCoords(), iPointing.getApa());
    }

    /** Where iSky falls in the MSA plane with the array centre on iPointing at aperture PA iApa. */
    public MsaPoint skyToMsa(Coords iSky, Coords iPointing, Angle iApa) {
        double lRa0 = Math.toRadians(iPointing.ra().inDegrees());
        double lDec0 = Math.toRadians(iPointing.dec().inDegrees());
        double lRa = Math.toRadians(iSky.ra().inDegrees());
        double lDec = Math.toRadians(iSky.dec().inDegrees());
        double lCosC = Math.sin(lDec0) * Math.sin(lDec) + Math.cos(lDec0) * Math.cos(lDec) * Math.cos(lRa - lRa0);
        double lEast = Math.cos(lDec) * Math.sin(lRa - lRa0) / lCosC * ARCSEC_PER_RADIAN;
        double lNorth = (Math.cos(lDec0) * Math.sin(lDec) - Math.sin(lDec0) * Math.cos(lDec) * Math.cos(lRa - lRa0)) / lCosC
                * ARCSEC_PER_RADIAN;
        double lApa = Math.toRadians(iApa.inDegrees());
        return new MsaPoint(lEast * Math.cos(lApa) - lNorth * Math.sin(lApa), lEast * Math.sin(lApa) + lNorth * Math.cos(lApa));
    }

    /** The sky position of a point of the MSA plane; the inverse of {@link #skyToMsa(Coords, Coords, Angle)}. */
    public Coords msaToSky(MsaPoint iPoint, Coords iPointing, Angle iApa) {
        double lApa = Math.toRadians(iApa.inDegrees());
        double lXi = (iPoint.getDispersion() * Math.cos(lApa) + iPoint.getSpatial() * Math.sin(lApa)) / ARCSEC_PER_RADIAN;
        double lEta = (-iPoint.getDispersion() * Math.sin(lApa) + iPoint.getSpatial() * Math.cos(lApa)) / ARCSEC_PER_RADIAN;
        double lRa0 = Math.toRadians(iPointing.ra().inDegrees());
        double lDec0 = Math.toRadians(iPointing.dec().inDegrees());
        double lDenominator = Math.cos(lDec0) - lEta * Math.sin(lDec0);
        double lRa = lRa0 + Math.atan2(lXi, lDenominator);
        double lDec = Math.atan2(Math.sin(lDec0) + lEta * Math.cos(lDec0), Math.hypot(lXi, lDenominator));
        return new Coords(Angle.degrees(Math.toDegrees(lRa)).normalizedNonnegative(), Angle.degrees(Math.toDegrees(lDec)));
    }

    /** The shutter whose pitch cell holds the point, or INVALID_LOCATION in a gap or off the array. */
    public MsaLocation getLocation(MsaPoint iPoint) {
        return new MsaFramePoint(iPoint).getLocation();
    }

    /** The centre of a shutter in the MSA plane. */
    public MsaPoint getCenter(MsaLocation iLocation) {
        return MsaFramePoint.getCenter(iLocation).toMsaPoint();
    }

    /** The reference point of a fixed slit (a SIAF aperture) in the MSA plane. */
    public MsaPoint getSlitCenter(SiafEntry iSlit) {
        SiafEntry lMsa = JwstPrdManager.getInstance().getSiaf().getByName(MSA.FULL_MSA_APERTURE);
        Point2D.Double lIdeal = lMsa.vToIdlPrecise(new Coords(iSlit.V2Ref, iSlit.V3Ref));
        return new MsaPoint(lIdeal.x, lIdeal.y);
    }
}
