package edu.belsavel.jwst.msa.instrument.quadrants;

import edu.belsavel.jwst.prd.msa.MsaDimensions;
import edu.belsavel.libmpt.model.MsaPoint;

/**
 * A point in the MSA frame: dispersion and spatial coordinates in quadrant units from the array
 * corner of row 1, column 1 (see {@link MsaQuadRegionModel}).
 */
public final class MsaFramePoint {

    private final double fDispersion;
    private final double fSpatial;

    public MsaFramePoint(double iDispersion, double iSpatial) {
        fDispersion = iDispersion;
        fSpatial = iSpatial;
    }

    /** The frame point of a position in the MSA plane (arcsec from the array centre). */
    public MsaFramePoint(MsaPoint iPoint) {
        this(iPoint.getDispersion() / MsaQuadRegionModel.QUADRANT_WIDTH + MsaQuadRegionModel.FRAME_SIZE / 2,
                iPoint.getSpatial() / MsaQuadRegionModel.QUADRANT_HEIGHT + MsaQuadRegionModel.FRAME_SIZE / 2);
    }

    /** The centre of a shutter. */
    public static MsaFramePoint getCenter(MsaLocation iLocation) {
        MsaFramePoint lOrigin = iLocation.quadrant().getFrameOrigin();
        return new MsaFramePoint(lOrigin.fDispersion + (iLocation.quadrantColumn() - 0.5) / MsaDimensions.getMaxColumnsPerQuadrant(),
                lOrigin.fSpatial + (iLocation.quadrantRow() - 0.5) / MsaDimensions.getMaxRowsPerQuadrant());
    }

    public double getDispersion() {
        return fDispersion;
    }

    public double getSpatial() {
        return fSpatial;
    }

    /** The position in the MSA plane (arcsec from the array centre). */
    public MsaPoint toMsaPoint() {
        return new MsaPoint((fDispersion - MsaQuadRegionModel.FRAME_SIZE / 2) * MsaQuadRegionModel.QUADRANT_WIDTH,
                (fSpatial - MsaQuadRegionModel.FRAME_SIZE / 2) * MsaQuadRegionModel.QUADRANT_HEIGHT);
    }

    /**
     * The shutter whose pitch cell holds this point, or {@link MsaLocation#INVALID_LOCATION} in a
     * gap between quadrants or outside the array.
     */
    public MsaLocation getLocation() {
        double lStep = 1.0 + MsaQuadRegionModel.QUADRANT_GAP;
        int lQx = (int) Math.floor(fDispersion / lStep);
        int lQy = (int) Math.floor(fSpatial / lStep);
        if (lQx < 0 || lQx > 1 || lQy < 0 || lQy > 1) {
            return MsaLocation.INVALID_LOCATION;
        }
        int lColumn = (int) Math.floor((fDispersion - lQx * lStep) * MsaDimensions.getMaxColumnsPerQuadrant()) + 1;
        int lRow = (int) Math.floor((fSpatial - lQy * lStep) * MsaDimensions.getMaxRowsPerQuadrant()) + 1;
        if (lColumn > MsaDimensions.getMaxColumnsPerQuadrant() || lRow > MsaDimensions.getMaxRowsPerQuadrant()) {
            return MsaLocation.INVALID_LOCATION;
        }
        return MsaLocation.getLocation(Quadrant.at(lQx, lQy), lRow, lColumn);
    }

    @Override
    public String toString() {
        return String.format("(%.5f, %.5f)", fDispersion, fSpatial);
    }
}
