package edu.belsavel.apt.mosaic.editor;

import edu.belsavel.apt.mosaic.model.DisplayMosaic;

import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyProperty;
import javafx.geometry.Point2D;
import javafx.scene.shape.Rectangle;

import javax.swing.SwingUtilities;

/**
 * This view model mediates the view and model. The model is passed in, and the set of changes can be
 * drawn via the view.
 *
 */
public class TileEditorViewModel {

    /**
     * Mosaic instance to be displayed.
     */
    private final Property<DisplayMosaic> mosaicProperty = new ReadOnlyObjectWrapper<>();

    /**
     * Cached layout parameters from the last {@link #updateTileLayout} call.
     * Used by {@link #modelToScreen} so that the display position maps consistently
     * to the actual tile layout.
     */
    private double layoutScale = 0.0;
    /**
     * These stay 0 until the first updateTileLayout, so modelToScreen returns (0, 0) until then.
     */
    private double layoutLeftOverX = 0.0;
    private double layoutLeftOverY = 0.0;
    private double layoutMinX = 0.0;
    private double layoutMinY = 0.0;

    /**
     * Viewport fill factor: how much of the canvas area the rendered mosaic fills.
     */
    private static final double VIEWPORT_USAGE = 0.85;

    /**
     * Set the mosaic displayed by this {@code TileEditorViewModel}.
     */
    public void setMosaic(DisplayMosaic mosaic) {
        // Setting the same instance again fires no change, so nothing is redrawn.
        mosaicProperty.setValue(mosaic);
    }

    /**
     * Include or exclude the given tile in the mosaic (on the Swing thread).
     */
    public void setIncluded(DisplayMosaic.Tile tile, boolean isIncluded) {
        // The model tile changes later on the Swing event thread, so isIncluded() may lag behind
        // the view.
        SwingUtilities.invokeLater(() -> tile.setIncluded(isIncluded));
    }


    /**
     * Calculate the scaling factor from the dimensions of the Mosaic being edited to the user interface.
     */
    public void updateTileLayout(List<Rectangle> tiles, double displayWidth, double displayHeight) {
        DisplayMosaic mosaic = mosaicProperty.getValue();
        if (mosaic == null) {
            return;
        }
        List<DisplayMosaic.Tile> mosaicTiles = mosaic.tiles();
        if (mosaicTiles.isEmpty()) {
            return;
        }

        // get() cannot fail here because the list was checked to be non-empty.
        double minX = mosaicTiles.stream().map(DisplayMosaic.Tile::position).map(Point2D::getX).min(Double::compareTo).get();
        double minY = mosaicTiles.stream().map(DisplayMosaic.Tile::position).map(Point2D::getY).min(Double::compareTo).get();

        // 85% of the viewport is used and the rest becomes margin.
        double usableWidth = displayWidth * VIEWPORT_USAGE;
        double usableHeight = displayHeight * VIEWPORT_USAGE;

        double maxX = mosaicTiles.stream().map(DisplayMosaic.Tile::position).map(Point2D::getX).max(Double::compareTo).get();
        double maxY = mosaicTiles.stream().map(DisplayMosaic.Tile::position).map(Point2D::getY).max(Double::compareTo).get();

        // Positions are tile corners, so one tile size is added to cover the last tile.
        double modelWidth = maxX - minX + mosaic.tileWidth();
        double modelHeight = maxY - minY + mosaic.tileHeight();

        double scaleX = usableWidth / modelWidth;
        double scaleY = usableHeight / modelHeight;
        double scale;
        // The smaller scale is used so the model fits both ways. For a 400x160 display and a
        // 300x100 model, the usable area is 340x136. scaleX is about 1.133, and 1.133 × 100 ≈ 113
        // fits in 136, so scaleX is used.
        if (scaleX * modelHeight > usableHeight) {
            scale = scaleY;
        }
        else {
            scale = scaleX;
        }

        // Centering uses the full display, not the usable area. In the example, x = (400 - 340) /
        // 2 = 30 and y ≈ (160 - 113) / 2 ≈ 23.
        double leftOverX = (displayWidth - modelWidth * scale) / 2.0;
        double leftOverY = (displayHeight - modelHeight * scale) / 2.0;

        // Cache layout parameters for modelToScreen
        this.layoutScale = scale;
        this.layoutLeftOverX = leftOverX;
        this.layoutLeftOverY = leftOverY;
        this.layoutMinX = minX;
        this.layoutMinY = minY;

        // Tiles pair with mosaic tiles by index. The min guards against lists of different
        // lengths.
        for (int index = 0; index < Math.min(tiles.size(), mosaicTiles.size()); ++index) {
            Rectangle tile = tiles.get(index);
            // Sizes are rounded to whole pixels but positions are not, so adjacent edges may be
            // off by under a pixel.
            tile.setWidth((int) Math.round(mosaic.tileWidth() * scale));
            tile.setHeight((int) Math.round(mosaic.tileHeight() * scale));
            Point2D position = mosaicTiles.get(index).position();
            tile.setX((position.getX() - minX) * scale + leftOverX);
            tile.setY((position.getY() - minY) * scale + leftOverY);
        }
    }

    /**
     * Convert model coordinates to screen pixel coordinates using the last computed layout.
     */
    public Point2D modelToScreen(double modelX, double modelY) {
        // This is the same mapping used for tile positions in updateTileLayout.
        return new Point2D(
            (modelX - layoutMinX) * layoutScale + layoutLeftOverX,
            (modelY - layoutMinY) * layoutScale + layoutLeftOverY);
    }

    /**
     * @return True if the user may disable tiles.
     */
    public boolean supportsDisableTile() {
        // A mosaic must be set before this is called.
        return mosaicProperty.getValue().supportsDisableTile();
    }

    /**
     * @return True if the user may edit the mosaic.
     */
    public boolean isEditable() {
        return mosaicProperty.getValue().isEditable();
    }

    /**
     * @return The mosaic to be displayed/updated by this {@code TileEditorViewModel}.
     */
    public ReadOnlyProperty<DisplayMosaic> getMosaicProperty() {
        return mosaicProperty;
    }

}
