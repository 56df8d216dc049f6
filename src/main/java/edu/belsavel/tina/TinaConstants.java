package edu.belsavel.tina;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Icons, borders and fonts shared by the views.
 */
public final class TinaConstants {

    private static final int ICON_SIZE = 16;

    /** The look and feel's warning icon, for dialogs. */
    public static final Icon WARNINGICON = UIManager.getIcon("OptionPane.warningIcon");

    /** An empty icon of the usual size, to keep a label's place when it shows no icon. */
    public static final Icon NONEICON = new ImageIcon(new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB));

    /** Shown while something is computed in the background: an open ring. */
    public static final Icon ASYNC_LOADING = new ImageIcon(makeLoadingImage());

    /** The border of small tool buttons. */
    public static final Border BUTTONBORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(2, 4, 2, 4));

    /** The font of small tool buttons. */
    public static final Font BUTTONFONT = new Font(Font.DIALOG, Font.PLAIN, 11);

    private TinaConstants() {
    }

    private static BufferedImage makeLoadingImage() {
        BufferedImage lImage = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D lGraphics = lImage.createGraphics();
        lGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        lGraphics.setColor(new Color(0x3070C0));
        lGraphics.setStroke(new BasicStroke(2.5f));
        lGraphics.drawArc(2, 2, ICON_SIZE - 4, ICON_SIZE - 4, 90, 270);
        lGraphics.dispose();
        return lImage;
    }
}
