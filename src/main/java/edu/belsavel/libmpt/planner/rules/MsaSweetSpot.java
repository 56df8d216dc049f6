package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;

/**
 * The source centering constraint: the central part of a shutter a source must fall in. At a
 * throughput fraction f the allowed box is (1 - f) of the shutter along each axis, so 0 allows
 * the whole shutter and 0.9 a tenth of it around the middle.
 */
public class MsaSweetSpot {

    private final double fHalfSize;

    public MsaSweetSpot(SWEETSPOT_THROUGHPUT iThroughput) {
        fHalfSize = 0.5 * (1.0 - (iThroughput == null ? 0.0 : iThroughput.getFraction()));
    }

    /**
     * Fractions run from 0 to 1 across the shutter, 0.5 being its middle.
     */
    public boolean contains(double iDispersionFraction, double iSpatialFraction) {
        return Math.abs(iDispersionFraction - 0.5) <= fHalfSize && Math.abs(iSpatialFraction - 0.5) <= fHalfSize;
    }
}
