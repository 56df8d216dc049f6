package edu.belsavel.apt.mosaic.model;

import java.util.List;

import javafx.geometry.Point2D;

/**
 * A {@link DisplayMosaic} is read-only interface that exposes methods to get the layout of the tiles and some 
 * summary dimensions of the mosaic. For example, if the mosaic is in a POSITION_ANGLE mode, the rows will be defined 
 * by the position angle of the mosaic. Column count and overlap are calculated in the same way, but the tiling would
 * not be rectangular. 
 * 
 * No instance of {@link DisplayMosaic} is required to have its own positions; calls to the methods should be expected
 * to retrieve (or update and retrieve) aggregated values from one or more backing mosaic objects (e.g.,
 * {@link MosaicIf}. Caching may be used at the implementation's discretion.
 * 
 * This object can also keep track of the bounds of the set of tiles and dimension of a set of individual tiles. The
 * tiles themselves are expected to be positioned within the logical rectangle defined by the layout methods. For
 * example, the mosaic layout may be a rectangle with a {@code tilingWidth} of 200 and a {@code tilingHeight} of 50
 * with eight tiles with {@code tileWidth} of 100 and {@code tileHeight} of 30. This would result in the tiles being
 * laid out in two rows, and the length of the rows where two tiles overlap is 66.7% of the tileWidth.
 */
public interface DisplayMosaic {
    /**
     * Return the list of tiles in this mosaic as they will be displayed.
     */
    List<Tile> tiles();

    /**
	 * Return the dimensions used for the tiling layout.  This may be less than the bounds calculated from the extents
	 * of all the individual tiles.
	 */
    double tilingHeight();

    /**
     * Width counterpart of tilingHeight, with the same rule: the layout width may be smaller than
     * the extent of all the tiles, so it is not a bounding box for drawing.
     */
    double tilingWidth();

    /**
	 * Return the dimension of a single tile in the mosaic, taken from the first tile returned by {@link #tiles()}. If
	 * there are no tiles this will return the bounds of a canonical tile.
	 */
    double tileHeight();

    /**
     * Width counterpart of tileHeight. It is also read from the first tile, or from a canonical
     * tile when there are none. It therefore stays usable for an empty mosaic, where getRows and
     * getColumns return -1.
     */
    double tileWidth();

    /** 
     * Returns the number of rows to display
     * @return The number of rows to display, or -1 if there are no tiles to display.
     */
    int getRows();

    /**
     * Returns the number of columns to display
     * @return The number of columns to display, or -1 if there are no tiles to display.
     */
    int getColumns();

    /** 
     * Returns the column overlap at the bottom of the display mosaic (as a percentage ranging from 0.0 to 1.0).
     * @return The column overlap
     */
    double columnOverlap();

    /**
	 * Returns the row overlap for the first column of the display mosaic (as a percentage ranging from 0.0 to 1.0). If
	 * there is more than one column then the row overlap of the other columns is likely to be different.
	 * @return The row overlap
	 */
    double rowOverlap();

    /**
     * Return whether individual tiles in this mosaic may be disabled. 
     * @return true if tiles may be disabled
     */
    boolean supportsDisableTile();

    /** 
     * Return true if this display mosaic can affect the underlying mosaic ({@link MosaicIf} (e.g., update tiles,
     * enable or disable individual tiles); false implies that the object is used for read-only rendering/visualization
     * of a mosaic.
     */
    boolean isEditable();

    /**
     * Represents one rendered tile in a mosaic. May or may not represent a tile in the underlying {@link MosaicIf}, 
     * but may instead equate to some number of tiles in the mosaic.
     */
    interface Tile {
        /**
         * Position of this tile within the logical rectangle set by tilingWidth and tilingHeight.
         * A Tile may stand for several underlying tiles, so this is the rendered position and need
         * not match any single tile in the MosaicIf.
         */
        Point2D position();

        /**
         * Return whether this {@link Tile} is included in the generated mosaic, that is, whether the tile would result
         * in at least one {@link ImagingTemplate} in the mosaic. This setting does not prevent the tile from being 
         * rendered.
         * 
         * If a tile is disabled then its shadows must be disabled as well
         */
        boolean isIncluded();

        /**
         * Change whether this {@link Tile} is included in the generated mosaic, that is, whether the tile would result
         * in at least one {@link ImagingTemplate} in the APT file. This does not prevent the tile from being rendered,
         * but it's visual representation may change to indicate that this tile is excluded.
         */
        void setIncluded(boolean value);

        /**
         * Returns the row or column the tile resides in depending on the mosaic mode.
         * In RA_DEC mode, the tile index corresponds to the index of the row containing the tile.
         * In XY_OFFSET_MODE and POSITION_ANGLE_MODE, the tile index corresponds to the index of the column containing the tile.
         */
        int getTileIndex();
    }
}
