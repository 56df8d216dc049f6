/*
 * Draws a plot of SIAF apertures. paintComponent finds the V2/V3 bounds of every entry's vertices,
 * picks one scale that fits them inside the margin, and centres them. drawEntry then maps each
 * vertex to pixels about the component's middle, flipping V2 so it points left and V3 so it points
 * up. Non-reference entries are drawn first in blue, and the reference is drawn last in red, so it
 * lies on top.
 */
package edu.belsavel.siaf.view;

import edu.belsavel.util.siaf.SiafEntries;
import edu.belsavel.util.siaf.SiafEntry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Draws the apertures of a set of SIAF entries in the V2/V3 plane, +V3 up and +V2 to the left as
 * the observatory's focal plane is seen on the sky; the reference entry is drawn in red over the
 * others in blue, each labelled with its name.
 */
public class Siaf2DViz extends JComponent {

    private static final long serialVersionUID = 1L;

    /** The observatory whose focal plane is drawn (named on the plot). */
    public enum Observotary {
        HST
    }

    /**
     * Pixels kept free on each side of the plot when the scale is chosen.
     */
    private static final int MARGIN = 40;

    private final SiafEntries fEntries;
    private final SiafEntry fRefEntry;
    private final Observotary fObservatory;

    public Siaf2DViz(SiafEntries iEntries, SiafEntry iRefEntry, Observotary iObservatory) {
        fEntries = iEntries;
        fRefEntry = iRefEntry;
        fObservatory = iObservatory;
        setBackground(Color.WHITE);
        setOpaque(true);
        setPreferredSize(new Dimension(600, 600));
    }

    @Override
    protected void paintComponent(Graphics iGraphics) {
        Graphics2D lG = (Graphics2D) iGraphics.create();
        lG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        lG.setColor(getBackground());
        lG.fillRect(0, 0, getWidth(), getHeight());

        // The bounds start inverted so that the first vertex seen sets all four.
        double lMinV2 = Double.MAX_VALUE;
        double lMaxV2 = -Double.MAX_VALUE;
        double lMinV3 = Double.MAX_VALUE;
        double lMaxV3 = -Double.MAX_VALUE;
        for (SiafEntry lEntry : fEntries) {
            for (Point2D.Double lP : lEntry.getVSpaceVerteces()) {
                lMinV2 = Math.min(lMinV2, lP.x);
                lMaxV2 = Math.max(lMaxV2, lP.x);
                lMinV3 = Math.min(lMinV3, lP.y);
                lMaxV3 = Math.max(lMaxV3, lP.y);
            }
        }
        // If no vertex was seen (no entries, or only empty ones), min stays above max and only the
        // background is painted.
        if (lMinV2 > lMaxV2) {
            lG.dispose();
            return;
        }
        // One scale for both axes keeps the shapes undistorted. Each span is floored at 1 so that
        // a single point or a line gives no division by zero. For a 600x600 component with spans
        // of 200 and 100, the scale is min(520/200, 520/100) = 2.6.
        double lScale = Math.min((getWidth() - 2.0 * MARGIN) / Math.max(lMaxV2 - lMinV2, 1.0),
                (getHeight() - 2.0 * MARGIN) / Math.max(lMaxV3 - lMinV3, 1.0));
        double lCenterV2 = (lMinV2 + lMaxV2) / 2;
        double lCenterV3 = (lMinV3 + lMaxV3) / 2;

        lG.setColor(Color.DARK_GRAY);
        lG.drawString(fObservatory + " focal plane (V2/V3, arcsec)", 8, 16);
        lG.drawString("+V3 \u2191   +V2 \u2190", 8, getHeight() - 8);

        lG.setStroke(new BasicStroke(1.5f));
        for (SiafEntry lEntry : fEntries) {
            // This is an identity comparison: the reference entry is skipped here so that it is
            // drawn after all the others.
            if (lEntry != fRefEntry) {
                drawEntry(lG, lEntry, Color.BLUE, lScale, lCenterV2, lCenterV3);
            }
        }
        // The reference entry is drawn even when it is not among fEntries, but the bounds and
        // centre come only from fEntries.
        if (fRefEntry != null) {
            drawEntry(lG, fRefEntry, Color.RED, lScale, lCenterV2, lCenterV3);
        }
        lG.dispose();
    }

    private void drawEntry(Graphics2D iG, SiafEntry iEntry, Color iColor, double iScale, double iCenterV2, double iCenterV3) {
        Point2D.Double[] lVerts = iEntry.getVSpaceVerteces();
        if (lVerts.length == 0) {
            return;
        }
        Path2D.Double lPath = new Path2D.Double();
        double lSumX = 0;
        double lSumY = 0;
        for (int i = 0; i < lVerts.length; i++) {
            // Subtracting puts larger V2 to the left, and larger V3 up because screen y grows
            // downward. At a scale of 2, a vertex 10 above the centre V2 lands 20 px left of the
            // middle.
            double lX = getWidth() / 2.0 - (lVerts[i].x - iCenterV2) * iScale;
            double lY = getHeight() / 2.0 - (lVerts[i].y - iCenterV3) * iScale;
            if (i == 0) {
                lPath.moveTo(lX, lY);
            } else {
                lPath.lineTo(lX, lY);
            }
            lSumX += lX;
            lSumY += lY;
        }
        lPath.closePath();
        iG.setColor(iColor);
        iG.draw(lPath);
        // The label sits at the mean of the vertices' pixel positions.
        iG.drawString(iEntry.AperName, (float) (lSumX / lVerts.length), (float) (lSumY / lVerts.length));
    }
}
