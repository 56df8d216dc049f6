package edu.belsavel.jwst.msa.instrument.quadrants;

import edu.belsavel.jwst.prd.msa.MsaDimensions;
import edu.belsavel.libmpt.instrument.InstrumentModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * One MSA shutter: quadrant, row (1-365) and column (1-171) within it. There is one instance per
 * shutter (compare with ==), numbered by {@link #index()} quadrant by quadrant, row by row; the
 * "universe" is all of them in index order.
 */
public final class MsaLocation implements InstrumentModel.ShutterIndex {

    /** Stands for "no shutter" (a gap, or outside the array). */
    public static final MsaLocation INVALID_LOCATION = new MsaLocation(null, 0, 0, -1);

    private static final int COLUMNS = MsaDimensions.getMaxColumnsPerQuadrant();
    private static final int ROWS = MsaDimensions.getMaxRowsPerQuadrant();

    private static final List<MsaLocation> UNIVERSE;

    static {
        MsaLocation[] lAll = new MsaLocation[Quadrant.values().length * ROWS * COLUMNS];
        int lIndex = 0;
        for (Quadrant lQuadrant : Quadrant.values()) {
            for (int lRow = 1; lRow <= ROWS; lRow++) {
                for (int lColumn = 1; lColumn <= COLUMNS; lColumn++) {
                    lAll[lIndex] = new MsaLocation(lQuadrant, lRow, lColumn, lIndex);
                    lIndex++;
                }
            }
        }
        UNIVERSE = Collections.unmodifiableList(Arrays.asList(lAll));
    }

    private final Quadrant fQuadrant;
    private final int fRow;
    private final int fColumn;
    private final int fIndex;

    private MsaLocation(Quadrant iQuadrant, int iRow, int iColumn, int iIndex) {
        fQuadrant = iQuadrant;
        fRow = iRow;
        fColumn = iColumn;
        fIndex = iIndex;
    }

    public static Stream<MsaLocation> getUniverseStream() {
        return UNIVERSE.stream();
    }

    public static Iterable<MsaLocation> getUniverseIterator() {
        return UNIVERSE;
    }

    /** The shutter with this index, or INVALID_LOCATION. */
    public static MsaLocation getLocation(int iIndex) {
        return (iIndex >= 0 && iIndex < UNIVERSE.size()) ? UNIVERSE.get(iIndex) : INVALID_LOCATION;
    }

    /** The shutter at this row and column of a quadrant, or INVALID_LOCATION. */
    public static MsaLocation getLocation(Quadrant iQuadrant, int iRow, int iColumn) {
        if (iQuadrant == null || iRow < 1 || iRow > ROWS || iColumn < 1 || iColumn > COLUMNS) {
            return INVALID_LOCATION;
        }
        return UNIVERSE.get((iQuadrant.ordinal() * ROWS + iRow - 1) * COLUMNS + iColumn - 1);
    }

    /**
     * The shutter at an array-wide dispersion coordinate (column, 1 to 342) and row (1 to 730), or
     * INVALID_LOCATION.
     */
    public static MsaLocation getLocation(int iDispersion, int iRow) {
        if (iDispersion < 1 || iDispersion > 2 * COLUMNS || iRow < 1 || iRow > 2 * ROWS) {
            return INVALID_LOCATION;
        }
        Quadrant lQuadrant = Quadrant.at((iDispersion - 1) / COLUMNS, (iRow - 1) / ROWS);
        return getLocation(lQuadrant, (iRow - 1) % ROWS + 1, (iDispersion - 1) % COLUMNS + 1);
    }

    @Override
    public int index() {
        return fIndex;
    }

    public Quadrant quadrant() {
        return fQuadrant;
    }

    /** Row within the quadrant, 1 to 365. */
    public int quadrantRow() {
        return fRow;
    }

    /** Column within the quadrant, 1 to 171. */
    public int quadrantColumn() {
        return fColumn;
    }

    /** Array-wide column (dispersion coordinate), 1 to 342. */
    public int dispersion() {
        return isValid() ? fQuadrant.getDispersionIndex() * COLUMNS + fColumn : 0;
    }

    /** Array-wide row (spatial coordinate), 1 to 730. */
    public int row() {
        return isValid() ? fQuadrant.getSpatialIndex() * ROWS + fRow : 0;
    }

    public boolean isValid() {
        return this != INVALID_LOCATION;
    }

    /** "q,r,c", as in shutter lists; "invalid" for INVALID_LOCATION. */
    @Override
    public String toString() {
        return isValid() ? fQuadrant.getNumber() + "," + fRow + "," + fColumn : "invalid";
    }
}
