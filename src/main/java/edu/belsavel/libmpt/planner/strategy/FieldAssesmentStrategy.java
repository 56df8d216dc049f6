package edu.belsavel.libmpt.planner.strategy;

import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaFramePoint;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaQuadRegionModel;
import edu.belsavel.jwst.prd.msa.MsaDimensions;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Optional;

/**
 * How the search looks at one field: where a sky position lands on the MSA for a pointing and
 * aperture PA (through the MSA instrument model's projection), and how far beyond the sources
 * the search grid reaches.
 */
public class FieldAssesmentStrategy {

    /** Shutter pitch along the dispersion axis, arcseconds. */
    public static final double DISPERSION_PITCH = MsaQuadRegionModel.PITCH_DISPERSION;

    /** Shutter pitch across the dispersion axis, arcseconds. */
    public static final double SPATIAL_PITCH = MsaQuadRegionModel.PITCH_SPATIAL;

    private final String fName;

    /**
     * The MSA strategy serves the MSA instrument model only, so iInstrument picks nothing yet.
     */
    FieldAssesmentStrategy(InstrumentModel iInstrument, String iName) {
        fName = iName;
    }

    @Override
    public String toString() {
        return fName;
    }

    /**
     * How far the search area reaches past the outermost sources: one shutter along the dispersion
     * axis and half a five-shutter slitlet across it, in arcseconds.
     */
    public Point2D.Double getPadding() {
        return new Point2D.Double(DISPERSION_PITCH, 2.5 * SPATIAL_PITCH);
    }

    /**
     * The shutter a sky position falls in, or empty when it misses the shutters (off the array or
     * in a gap between quadrants).
     */
    public static Optional<ShutterPosition> locate(Coords iPointing, Angle iApa, Coords iSky) {
        MsaFramePoint lPoint = new MsaFramePoint(MsaInstrumentModel.getInstance().skyToMsa(iSky, iPointing, iApa));
        MsaLocation lLocation = lPoint.getLocation();
        if (!lLocation.isValid()) {
            return Optional.empty();
        }
        MsaFramePoint lCenter = MsaFramePoint.getCenter(lLocation);
        return Optional.of(new ShutterPosition(lLocation,
                (lPoint.getDispersion() - lCenter.getDispersion()) * MsaDimensions.getMaxColumnsPerQuadrant() + 0.5,
                (lPoint.getSpatial() - lCenter.getSpatial()) * MsaDimensions.getMaxRowsPerQuadrant() + 0.5));
    }

    /**
     * Offset of iSky from iCenter in the MSA plane at the aperture PA, arcseconds (x along the
     * dispersion axis).
     */
    public static Point2D.Double toMsaFrame(Coords iCenter, Angle iApa, Coords iSky) {
        MsaPoint lPoint = MsaInstrumentModel.getInstance().skyToMsa(iSky, iCenter, iApa);
        return new Point2D.Double(lPoint.getDispersion(), lPoint.getSpatial());
    }

    /**
     * The sky position at an offset (arcseconds, MSA plane at the aperture PA) from iCenter.
     */
    public static Coords fromMsaFrame(Coords iCenter, Angle iApa, Point2D.Double iOffset) {
        return MsaInstrumentModel.getInstance().msaToSky(new MsaPoint(iOffset.x, iOffset.y), iCenter, iApa);
    }

    /**
     * A shutter and where in it the position falls, from 0 to 1 along each axis (0.5 is the
     * middle).
     */
    public record ShutterPosition(MsaLocation location, double dispersionFraction, double spatialFraction) {
    }
}
