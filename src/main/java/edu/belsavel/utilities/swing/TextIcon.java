/*
 * Draws a string as a Swing icon, sized and painted with the same font metrics: the font given to
 * setFont, or else the font of the component passed at construction, whose foreground also gives
 * the text colour.
 */
package edu.belsavel.utilities.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * An icon showing a line of text in the font and colour of the component it is made for (or the
 * font set on it).
 */
public class TextIcon implements Icon {

    public enum Layout {
        HORIZONTAL
    }

    private static final int PADDING = 2;

    private final JComponent fComponent;
    private final String fText;
    private Font fFont;

    public TextIcon(JComponent iComponent, String iText, Layout iLayout) {
        fComponent = iComponent;
        fText = iText;
    }

    public void setFont(Font iFont) {
        fFont = iFont;
        // Revalidate is needed because the icon's width and height come from the font's metrics,
        // so a new font changes its size.
        fComponent.revalidate();
        fComponent.repaint();
    }

    private Font getFont() {
        return fFont != null ? fFont : fComponent.getFont();
    }

    private FontMetrics getMetrics() {
        return fComponent.getFontMetrics(getFont());
    }

    @Override
    public int getIconWidth() {
        // PADDING is added on each side, and paintIcon draws the text PADDING in from the left.
        return getMetrics().stringWidth(fText) + 2 * PADDING;
    }

    @Override
    public int getIconHeight() {
        return getMetrics().getHeight();
    }

    @Override
    public void paintIcon(Component iComponent, Graphics iGraphics, int iX, int iY) {
        Graphics2D lG2d = (Graphics2D) iGraphics.create();
        lG2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        lG2d.setFont(getFont());
        lG2d.setColor(fComponent.getForeground());
        // Putting the baseline at iY plus the ascent puts the top of the text at iY.
        lG2d.drawString(fText, iX + PADDING, iY + getMetrics().getAscent());
        lG2d.dispose();
    }
}
