/*
 * Holds a mosaic's grid size, overlaps and excluded tile numbers as properties, and derives the
 * tile list from them. getTiles lays tiles on a grid centred on the target, stepping by the tile
 * size reduced by the overlap; excluded tiles are dropped but keep their numbers. Excluded Tiles
 * is stored as text and parsed on every use; setTileIncluded rewrites it sorted, and
 * checkExcludedTiles reports bad text or a pattern with nothing left.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * A mosaic of WFI tiles in rows and columns around the target, neighbours overlapping by a
 * percentage of the tile size. Tiles are numbered 1..rows*columns row by row; some may be left
 * out ("Excluded Tiles", a comma list of tile numbers).
 */
public class RomanMosaicPattern extends AbstractTinaDocumentElement {

    public static final String NUMBER = "Number";
    public static final String ROWS = "Rows";
    public static final String COLUMNS = "Columns";
    public static final String ROW_OVERLAP = "Row Overlap (%)";
    public static final String COLUMN_OVERLAP = "Column Overlap (%)";
    public static final String EXCLUDED_TILES = "Excluded Tiles";

    /** The WFI tile (the field of view a tile covers), in degrees: width along V2, height along V3. */
    public static final double TILE_WIDTH_DEG = 0.78965;
    /**
     * Used with the overlaps in getTiles; e.g. 10% column overlap gives a V2 step of 0.78965 * 0.9
     * = 0.710685 degrees.
     */
    public static final double TILE_HEIGHT_DEG = 0.39480;

    /** One included tile: its number, row and column (from 0) and its offset from the centre, degrees. */
    public record Tile(int number, int row, int column, double v2OffsetDeg, double v3OffsetDeg) {
    }

    /**
     * The number has a lower bound of 1 and no upper bound; the constructor leaves it unset, so
     * toString shows the bare type name until a number is set.
     */
    private final CosiConstrainedInt fNumber = new CosiConstrainedInt(this, NUMBER, true, 1, null);
    /**
     * Rows and columns range 1..100, so at most 10000 tiles; overlaps range 0..99 percent, which
     * keeps each step at least 1% of the tile size.
     */
    private final CosiConstrainedInt fRows = new CosiConstrainedInt(this, ROWS, true, 1, 100);
    private final CosiConstrainedInt fColumns = new CosiConstrainedInt(this, COLUMNS, true, 1, 100);
    private final CosiConstrainedDouble fRowOverlap = new CosiConstrainedDouble(this, ROW_OVERLAP, true, 0.0, 99.0);
    private final CosiConstrainedDouble fColumnOverlap = new CosiConstrainedDouble(this, COLUMN_OVERLAP, true, 0.0, 99.0);
    /**
     * Optional free text; null means no tile is excluded.
     */
    private final TinaCosiStringField fExcludedTiles = new TinaCosiStringField(this, EXCLUDED_TILES, false);

    public RomanMosaicPattern() {
        // Defaults are a single tile with 10% overlap both ways.
        fRows.set(1);
        fColumns.set(1);
        fRowOverlap.set(10.0);
        fColumnOverlap.set(10.0);
        setProperties(fNumber, fRows, fColumns, fRowOverlap, fColumnOverlap, fExcludedTiles);
        Cosi.completeInitialization(this, RomanMosaicPattern.class);
    }

    @Override
    public String getTypeName() {
        return "Mosaic Pattern";
    }

    @Override
    public String toString() {
        return (getNumber() == null) ? getTypeName()
                : getTypeName() + " " + getNumber() + " (" + getRows() + "x" + getColumns() + ")";
    }

    public Integer getNumber() {
        return fNumber.get();
    }

    public void setNumber(Integer iNumber) {
        fNumber.set(iNumber);
    }

    public int getRows() {
        // A null size reads as 1 and a null overlap as 0, so the derived methods never see null.
        return fRows.get() == null ? 1 : fRows.get();
    }

    public int getColumns() {
        return fColumns.get() == null ? 1 : fColumns.get();
    }

    public void setSize(int iRows, int iColumns) {
        fRows.set(iRows);
        fColumns.set(iColumns);
    }

    public double getRowOverlapPercent() {
        return fRowOverlap.get() == null ? 0.0 : fRowOverlap.get();
    }

    public double getColumnOverlapPercent() {
        return fColumnOverlap.get() == null ? 0.0 : fColumnOverlap.get();
    }

    public boolean isTileIncluded(int iTile) {
        // Parses the text on each call; unparseable parts are ignored here, so such a tile counts
        // as included.
        return !getExcludedTiles().contains(iTile);
    }

    /** Includes or leaves out tile iTile (1..rows*columns), as one undoable edit of "Excluded Tiles". */
    public void setTileIncluded(int iTile, boolean iIncluded) {
        // Rebuilding from the parsed set drops unparseable parts and duplicates and sorts the
        // rest, e.g. "7, x, 3, 3" with tile 5 being excluded becomes "3, 5, 7".
        TreeSet<Integer> lExcluded = getExcludedTiles();
        if (iIncluded) {
            lExcluded.remove(iTile);
        } else {
            lExcluded.add(iTile);
        }
        // An empty set stores null rather than an empty string.
        fExcludedTiles.set(lExcluded.isEmpty() ? null
                : lExcluded.stream().map(String::valueOf).collect(Collectors.joining(", ")));
    }

    /** The included tiles, row by row, with their offsets from the pattern's centre. */
    public List<Tile> getTiles() {
        // Worked case: 2 rows, 3 columns and 10% overlaps give a V2 step of 0.710685 and a V3 step
        // of 0.39480 * 0.9 = 0.35532; tile 6 (row 1, column 2) sits at V2 (2 - 1) * 0.710685 =
        // 0.710685 and V3 (1 - 0.5) * 0.35532 = 0.17766 degrees.
        int lRows = getRows();
        int lColumns = getColumns();
        double lStepV2 = TILE_WIDTH_DEG * (1.0 - getColumnOverlapPercent() / 100.0);
        double lStepV3 = TILE_HEIGHT_DEG * (1.0 - getRowOverlapPercent() / 100.0);
        List<Tile> lTiles = new ArrayList<>();
        for (int lRow = 0; lRow < lRows; lRow++) {
            for (int lColumn = 0; lColumn < lColumns; lColumn++) {
                // Numbers run from 1 row by row, e.g. row 1, column 0 of a 3-column grid is tile
                // 4; they are computed before the exclusion check, so excluded tiles leave gaps.
                int lNumber = lRow * lColumns + lColumn + 1;
                if (isTileIncluded(lNumber)) {
                    // Subtracting (n - 1) / 2 centres the grid: with 3 columns the offsets are -1,
                    // 0 and +1 steps, with 2 they are -0.5 and +0.5.
                    lTiles.add(new Tile(lNumber, lRow, lColumn, (lColumn - (lColumns - 1) / 2.0) * lStepV2,
                            (lRow - (lRows - 1) / 2.0) * lStepV3));
                }
            }
        }
        return lTiles;
    }

    @CosiConstraint
    private void checkExcludedTiles() {
        // Unlike getExcludedTiles, this walk flags any part that is not an integer or lies outside
        // 1..rows*columns; an empty middle part as in "3,,4" fails to parse and counts as bad,
        // while a trailing comma as in "3," is dropped by split and passes.
        String lText = fExcludedTiles.get();
        boolean lBad = false;
        if (lText != null) {
            for (String lPart : lText.split(",")) {
                try {
                    int lTile = Integer.parseInt(lPart.trim());
                    // |= keeps lBad set once any part fails; the range uses the current rows and
                    // columns, so shrinking the grid can turn earlier exclusions into errors.
                    lBad |= lTile < 1 || lTile > getRows() * getColumns();
                } catch (NumberFormatException lException) {
                    lBad = true;
                }
            }
        }
        DiagnosticManager.ensureDiagnostic(this, EXCLUDED_TILES, "Mosaic Pattern", Severity.ERROR,
                "Excluded Tiles must be a comma list of tile numbers from 1 to rows x columns.", null, lBad);
        // The no-tiles error is raised only when the text is valid, so a bad entry does not also
        // raise it.
        DiagnosticManager.ensureDiagnostic(this, "No tiles", "Mosaic Pattern", Severity.ERROR,
                "Every tile of the mosaic pattern is excluded.", null, !lBad && getTiles().isEmpty());
    }

    /**
     * Parses leniently: bad parts are skipped, duplicates collapse and out-of-range numbers are
     * kept; the TreeSet keeps numbers sorted for the rewrite in setTileIncluded.
     */
    private TreeSet<Integer> getExcludedTiles() {
        TreeSet<Integer> lExcluded = new TreeSet<>();
        String lText = fExcludedTiles.get();
        if (lText != null) {
            for (String lPart : lText.split(",")) {
                try {
                    lExcluded.add(Integer.parseInt(lPart.trim()));
                } catch (NumberFormatException lException) {
                    // reported by checkExcludedTiles
                }
            }
        }
        return lExcluded;
    }
}
