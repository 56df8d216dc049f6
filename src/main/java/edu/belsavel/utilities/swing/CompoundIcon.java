/*
 * Lays several icons out as one icon: along the chosen axis their sizes add up, while across it
 * the largest icon sets the size and smaller ones are centred in it.
 */
package edu.belsavel.utilities.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Several icons shown as one, side by side or one above the other, each centred across the
 * other direction.
 */
public class CompoundIcon implements Icon {

    public enum Axis {
        X_AXIS, Y_AXIS
    }

    private final Axis fAxis;
    private final Icon[] fIcons;

    public CompoundIcon(Axis iAxis, Icon... iIcons) {
        fAxis = iAxis;
        fIcons = iIcons.clone();
    }

    @Override
    public int getIconWidth() {
        int lWidth = 0;
        for (Icon lIcon : fIcons) {
            // On X_AXIS widths add, e.g. 16 and 8 give 24; on Y_AXIS the widest icon sets the
            // width.
            lWidth = fAxis == Axis.X_AXIS ? lWidth + lIcon.getIconWidth() : Math.max(lWidth, lIcon.getIconWidth());
        }
        return lWidth;
    }

    @Override
    public int getIconHeight() {
        int lHeight = 0;
        for (Icon lIcon : fIcons) {
            lHeight = fAxis == Axis.Y_AXIS ? lHeight + lIcon.getIconHeight() : Math.max(lHeight, lIcon.getIconHeight());
        }
        return lHeight;
    }

    @Override
    public void paintIcon(Component iComponent, Graphics iGraphics, int iX, int iY) {
        int lWidth = getIconWidth();
        int lHeight = getIconHeight();
        for (Icon lIcon : fIcons) {
            if (fAxis == Axis.X_AXIS) {
                // Centred with integer division: a 10-high icon in a 16-high row starts 3 pixels
                // down.
                lIcon.paintIcon(iComponent, iGraphics, iX, iY + (lHeight - lIcon.getIconHeight()) / 2);
                // iX is a local copy, so advancing it moves only the next icon.
                iX += lIcon.getIconWidth();
            } else {
                lIcon.paintIcon(iComponent, iGraphics, iX + (lWidth - lIcon.getIconWidth()) / 2, iY);
                iY += lIcon.getIconHeight();
            }
        }
    }
}
