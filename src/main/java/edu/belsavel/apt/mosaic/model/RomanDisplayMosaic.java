package edu.belsavel.apt.mosaic.model;

import edu.belsavel.roman.apt.model.RomanMosaicPattern;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;

/**
 * A Roman mosaic pattern as the tile editor shows it: every tile of its rows and columns, the
 * included ones and the left-out ones. Positions are the tiles' top-left corners in degrees around
 * the pattern's centre, y growing downwards as the editor draws them, so that tile 1 is at the
 * bottom left under the editor's +Y arrow. Including or leaving out a tile edits the pattern
 * ("Excluded Tiles"). Made anew whenever the pattern changes.
 */
public class RomanDisplayMosaic implements DisplayMosaic {

    private final RomanMosaicPattern fPattern;
    private final List<Tile> fTiles = new ArrayList<>();

    public RomanDisplayMosaic(RomanMosaicPattern iPattern) {
        fPattern = iPattern;
        double lStepX = tileWidth() * (1.0 - columnOverlap());
        double lStepY = tileHeight() * (1.0 - rowOverlap());
        for (int lRow = 0; lRow < getRows(); lRow++) {
            for (int lColumn = 0; lColumn < getColumns(); lColumn++) {
                double lX = (lColumn - (getColumns() - 1) / 2.0) * lStepX - tileWidth() / 2.0;
                double lY = -(lRow - (getRows() - 1) / 2.0) * lStepY - tileHeight() / 2.0;
                fTiles.add(new GridTile(lRow * getColumns() + lColumn + 1, new Point2D(lX, lY)));
            }
        }
    }

    @Override
    public List<Tile> tiles() {
        return fTiles;
    }

    /** The rows' height less one overlap: what the tiles cover without the outer half-overlaps. */
    @Override
    public double tilingHeight() {
        return getRows() * tileHeight() * (1.0 - rowOverlap());
    }

    @Override
    public double tilingWidth() {
        return getColumns() * tileWidth() * (1.0 - columnOverlap());
    }

    @Override
    public double tileHeight() {
        return RomanMosaicPattern.TILE_HEIGHT_DEG;
    }

    @Override
    public double tileWidth() {
        return RomanMosaicPattern.TILE_WIDTH_DEG;
    }

    @Override
    public int getRows() {
        return fPattern.getRows();
    }

    @Override
    public int getColumns() {
        return fPattern.getColumns();
    }

    @Override
    public double columnOverlap() {
        return fPattern.getColumnOverlapPercent() / 100.0;
    }

    @Override
    public double rowOverlap() {
        return fPattern.getRowOverlapPercent() / 100.0;
    }

    @Override
    public boolean supportsDisableTile() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return fPattern.isEditable();
    }

    /** One tile of the pattern; its index is its number (1..rows*columns, row by row), shown as its label. */
    private final class GridTile implements Tile {

        private final int fNumber;
        private final Point2D fPosition;

        GridTile(int iNumber, Point2D iPosition) {
            fNumber = iNumber;
            fPosition = iPosition;
        }

        @Override
        public Point2D position() {
            return fPosition;
        }

        @Override
        public boolean isIncluded() {
            return fPattern.isTileIncluded(fNumber);
        }

        @Override
        public void setIncluded(boolean iIncluded) {
            fPattern.setTileIncluded(fNumber, iIncluded);
        }

        @Override
        public int getTileIndex() {
            return fNumber;
        }
    }
}
