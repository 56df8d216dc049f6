package edu.belsavel.jwst.msa.instrument.quadrants;

import edu.belsavel.jwst.prd.msa.MsaDimensions;

/**
 * The MSA layout in the focal plane. Each quadrant is one frame unit wide and high (171 shutter
 * pitches of 0.27 arcsec along dispersion, 365 pitches of 0.53 arcsec along the spatial
 * direction), quadrants are {@link #QUADRANT_GAP} frame units apart, and the array centre is the
 * origin of the MSA plane (arcsec).
 */
public final class MsaQuadRegionModel {

    /** The bars between open areas, as a mean fraction of the shutter pitch. */
    public static final double MeanBarFractionalWidth = 0.1;

    /** Shutter pitch along dispersion, arcsec. */
    public static final double PITCH_DISPERSION = 0.27;

    /** Shutter pitch along the spatial direction, arcsec. */
    public static final double PITCH_SPATIAL = 0.53;

    /** Gap between quadrants, frame units (fraction of a quadrant). */
    public static final double QUADRANT_GAP = 0.1;

    /** Width and height of the whole array, frame units. */
    public static final double FRAME_SIZE = 2.0 + QUADRANT_GAP;

    static final double QUADRANT_WIDTH = MsaDimensions.getMaxColumnsPerQuadrant() * PITCH_DISPERSION;
    static final double QUADRANT_HEIGHT = MsaDimensions.getMaxRowsPerQuadrant() * PITCH_SPATIAL;

    private MsaQuadRegionModel() {
    }
}
