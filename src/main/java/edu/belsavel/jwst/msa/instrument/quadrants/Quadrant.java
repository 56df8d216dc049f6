package edu.belsavel.jwst.msa.instrument.quadrants;

/**
 * The four MSA quadrants, two by two: Q1 and Q2 hold the first 365 rows, Q3 and Q4 the next; Q1
 * and Q3 hold the first 171 columns, Q2 and Q4 the next.
 */
public enum Quadrant {
    Q1(0, 0), Q2(1, 0), Q3(0, 1), Q4(1, 1);

    private final int fDispersionIndex;
    private final int fSpatialIndex;

    Quadrant(int iDispersionIndex, int iSpatialIndex) {
        fDispersionIndex = iDispersionIndex;
        fSpatialIndex = iSpatialIndex;
    }

    /** 1 to 4. */
    public int getNumber() {
        return ordinal() + 1;
    }

    /** The quadrant numbered 1 to 4. */
    public static Quadrant of(int iNumber) {
        return values()[iNumber - 1];
    }

    /** The quadrant at this place of the two by two layout (each index 0 or 1). */
    static Quadrant at(int iDispersionIndex, int iSpatialIndex) {
        return values()[iSpatialIndex * 2 + iDispersionIndex];
    }

    /** 0 for the quadrants of the first 171 columns, 1 for the others. */
    public int getDispersionIndex() {
        return fDispersionIndex;
    }

    /** 0 for the quadrants of the first 365 rows, 1 for the others. */
    public int getSpatialIndex() {
        return fSpatialIndex;
    }

    /** The corner of the quadrant with the lowest row and column, in frame units. */
    public MsaFramePoint getFrameOrigin() {
        double lStep = 1.0 + MsaQuadRegionModel.QUADRANT_GAP;
        return new MsaFramePoint(fDispersionIndex * lStep, fSpatialIndex * lStep);
    }
}
