package edu.belsavel.utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Paints components into images, off screen (for printing and reports).
 */
public final class JComponentPainter {

    private static final JComponentPainter sInstance = new JComponentPainter();

    private JComponentPainter() {
    }

    public static JComponentPainter getInstance() {
        return sInstance;
    }

    /**
     * An image of iComponent at its present size, or at its preferred size if it has none yet
     * (it is then laid out at that size).
     */
    public static Image createImage(Component iComponent) {
        Dimension lSize = iComponent.getSize();
        if (lSize.width <= 0 || lSize.height <= 0) {
            lSize = iComponent.getPreferredSize();
            iComponent.setSize(lSize);
            iComponent.doLayout();
        }
        BufferedImage lImage = new BufferedImage(Math.max(lSize.width, 1), Math.max(lSize.height, 1),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D lGraphics = lImage.createGraphics();
        try {
            iComponent.paint(lGraphics);
        } finally {
            lGraphics.dispose();
        }
        return lImage;
    }
}
