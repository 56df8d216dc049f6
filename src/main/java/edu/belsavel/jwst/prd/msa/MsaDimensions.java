package edu.belsavel.jwst.prd.msa;

/**
 * Size of the NIRSpec micro-shutter array: four quadrants of 365 rows by 171 columns, laid out two
 * by two. Columns run along the dispersion direction and rows along the spatial direction; the
 * whole-array counts span two quadrants.
 */
public final class MsaDimensions {

    private static final int COLUMNS_PER_QUADRANT = 171;
    private static final int ROWS_PER_QUADRANT = 365;

    private MsaDimensions() {
    }

    public static int getMaxColumnsPerQuadrant() {
        return COLUMNS_PER_QUADRANT;
    }

    public static int getMaxRowsPerQuadrant() {
        return ROWS_PER_QUADRANT;
    }

    /** Columns across the whole array (two quadrants). */
    public static int getMaxColumns() {
        return 2 * COLUMNS_PER_QUADRANT;
    }

    /** Rows across the whole array (two quadrants). */
    public static int getMaxRows() {
        return 2 * ROWS_PER_QUADRANT;
    }
}
