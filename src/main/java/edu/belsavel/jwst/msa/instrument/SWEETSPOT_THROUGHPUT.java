package edu.belsavel.jwst.msa.instrument;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Source centering constraints: the share of its light a source must keep, which limits how far
 * from its shutter's centre it may lie.
 */
public enum SWEETSPOT_THROUGHPUT {
    PERCENT_0(0.0), PERCENT_25(0.25), PERCENT_50(0.5), PERCENT_75(0.75), PERCENT_90(0.9);

    private final double fFraction;

    SWEETSPOT_THROUGHPUT(double iFraction) {
        fFraction = iFraction;
    }

    /** The throughput fraction, 0 to 0.9. */
    public double getFraction() {
        return fFraction;
    }

    /** A shutter with its allowed centre region (shrinking as the constraint grows) filled. */
    public Icon getIcon() {
        BufferedImage lImage = new BufferedImage(14, 26, BufferedImage.TYPE_INT_ARGB);
        Graphics2D lGraphics = lImage.createGraphics();
        lGraphics.setColor(new Color(220, 220, 220));
        lGraphics.fillRect(1, 1, 12, 24);
        int lWidth = (int) Math.round(12 * (1 - fFraction));
        int lHeight = (int) Math.round(24 * (1 - fFraction));
        lGraphics.setColor(new Color(120, 200, 120));
        lGraphics.fillRect(7 - lWidth / 2, 13 - lHeight / 2, Math.max(lWidth, 1), Math.max(lHeight, 1));
        lGraphics.setColor(Color.DARK_GRAY);
        lGraphics.drawRect(1, 1, 12, 24);
        lGraphics.dispose();
        return new ImageIcon(lImage);
    }
}
