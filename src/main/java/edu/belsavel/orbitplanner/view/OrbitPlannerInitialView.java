/*
 * Draws a tiled background from an image resource and keeps a text label centred on it.
 */
package edu.belsavel.orbitplanner.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  OrbitPlannerInitialView shows a label centred over a tiled texture image.
 */

public class OrbitPlannerInitialView extends JPanel
{
    protected JLabel        fDisplayString;
    protected int           fTextureWidth, fTextureHeight;
    protected TexturePaint  iPaint;
    protected Rectangle     iTextureRectangle;

    public OrbitPlannerInitialView(String iLabel, String iUrl, int iWidth, int iHeight)
    {
        initializeLabel(iLabel);
        fTextureWidth = iWidth;
        fTextureHeight = iHeight;
        initializeTexture(iUrl);
    }

    private void initializeLabel(String iLabel)
    {
        fDisplayString = new JLabel(iLabel);
        fDisplayString.setOpaque(false);
        add(fDisplayString);
    }

    private void initializeTexture(String iUrl)
    {
        // The tile is iWidth by iHeight. The image is drawn at its own size at the tile's top-left
        // corner, so any part of the tile it does not cover stays black in the RGB buffer.
        iTextureRectangle = new Rectangle(0, 0, fTextureWidth, fTextureHeight);
        // The path is resolved with Class.getResource, so a leading slash means the root of the
        // classpath.
        ImageIcon lIcon = new ImageIcon(this.getClass().getResource(iUrl));
        BufferedImage lBuffImage = new BufferedImage(fTextureWidth, fTextureHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D lBiGraphics = lBuffImage.createGraphics();
        lBiGraphics.drawImage(lIcon.getImage(), 0, 0, this);
        iPaint = new TexturePaint(lBuffImage, iTextureRectangle);
    }

    public void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        int lWidth = getWidth();
        int lHeight = getHeight();

        g2.setPaint(iPaint);
        // Filling the whole panel with the TexturePaint repeats the tile from the origin across
        // the panel, which is why no separate background clearing is needed.
        g2.fillRect(0, 0, lWidth, lHeight);

        // Now paint the label over the texture
        Dimension lLabelSize = fDisplayString.getPreferredSize();
        // Centring example: a 400 by 300 panel with a 100 by 20 label gives x 150 and y 140.
        int lLabelX = (lWidth / 2) - (lLabelSize.width / 2);
        int lLabelY = (lHeight / 2) - (lLabelSize.height / 2);
        // The label is positioned on every paint, so it stays centred after resizes.
        fDisplayString.setBounds(lLabelX, lLabelY, lLabelSize.width, lLabelSize.height);
        super.paintChildren(g);
   }
}
