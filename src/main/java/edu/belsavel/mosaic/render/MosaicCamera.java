/*
 * Maps plane coordinates onto the screen with one uniform scale and an offset, so shapes keep
 * their proportions. The fit scale is the smaller of the two padded viewport-to-bounds ratios, and
 * it is then multiplied by zoom.
 */
package edu.belsavel.mosaic.render;

import javafx.geometry.Rectangle2D;

/**
 * Camera transform: translation + isotropic scaling.
 */
public record MosaicCamera(double scale, double offsetX, double offsetY) {

    public static MosaicCamera computeCamera(Rectangle2D bounds,
                                             double viewportWidth, double viewportHeight,
                                             double layoutWidth, double layoutHeight,
                                             double zoom, double pad) {
        double scaleX = (viewportWidth - 2 * pad) / bounds.getWidth();
        double scaleY = (viewportHeight - 2 * pad) / bounds.getHeight();
        double scaleFit = Math.min(scaleX, scaleY);
        double scale = scaleFit * zoom;

        // Centers the scaled bounds in the layout and cancels the bounds' min corner. Example:
        // layout width 500, scale 100, bounds x from 1 to 3 gives (500-200)/2 - 100 = 50, so x=1
        // lands at 50 and x=3 at 250.
        double offsetX = (layoutWidth - scale * bounds.getWidth()) / 2 - scale * bounds.getMinX();
        double offsetY = (layoutHeight - scale * bounds.getHeight()) / 2 - scale * bounds.getMinY();
        return new MosaicCamera(scale, offsetX, offsetY);
    }
}
