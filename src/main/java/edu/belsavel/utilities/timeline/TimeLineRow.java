/*
 * Lays out and paints one row of a timeline. doLayout places each added node at an x scaled from
 * time to the width between the margins, with its label on one of three staggered lines below the
 * bar. paintComponent draws the row name and axis beneath them.
 */
package edu.belsavel.utilities.timeline;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLayeredPane;

/**
 * One row of a timeline: an axis of the row's duration with its node bars and their labels.
 */
public class TimeLineRow extends JLayeredPane
{
    static final int LEFT_MARGIN = 70;
    static final int RIGHT_MARGIN = 20;
    static final int BAR_Y = 18;
    static final int BAR_HEIGHT = 16;
    static final int HEIGHT = 86;
    static final int DEFAULT_WIDTH = 900;

    private final int fRow;
    private final int fRowDuration;
    private final List<TimeLineNode> fNodes = new ArrayList<>();

    public TimeLineRow(int iRow, int iRowDuration)
    {
        fRow = iRow;
        // The duration is at least 1, so the scale in doLayout never divides by zero.
        fRowDuration = Math.max(iRowDuration, 1);
        setOpaque(true);
        setBackground(Color.white);
        setPreferredSize(new Dimension(DEFAULT_WIDTH, HEIGHT));
        // The size is set at once because TimeLine calls doLayout right after adding nodes, before
        // the panel lays the row out. A width of 0 would make the scale negative.
        setSize(getPreferredSize());
    }

    public int getRow()
    {
        return fRow;
    }

    void addNode(TimeLineNode iNode)
    {
        fNodes.add(iNode);
        // Bars go on their own pane layer, by default 10 above the labels' layer, so they draw on
        // top.
        add(iNode, iNode.getPaneLayer());
        add(iNode.fLabel, JLayeredPane.DEFAULT_LAYER);
        if (iNode.fAuxComponent != null) {
            add(iNode.fAuxComponent, JLayeredPane.DEFAULT_LAYER);
        }
    }

    @Override
    public void doLayout()
    {
        // For example, a width of 900 and a duration of 100 give 8.1 px per unit. A node starting
        // at 10 for 5 units then gets x = 151 and width 41.
        double lScale = (getWidth() - LEFT_MARGIN - RIGHT_MARGIN) / (double) fRowDuration;
        int lLabelLine = 0;
        for (TimeLineNode lNode : fNodes) {
            int lX = LEFT_MARGIN + (int) Math.round(lNode.getStartTimeInRow() * lScale);
            int lWidth = (int) Math.round(lNode.getDuration() * lScale);
            int lHeight = BAR_HEIGHT;
            // A preferred size set on the node can widen the bar but never narrow it, and it
            // replaces the height.
            if (lNode.isPreferredSizeSet()) {
                lWidth = Math.max(lWidth, lNode.getPreferredSize().width);
                lHeight = lNode.getPreferredSize().height;
            }
            lNode.setBounds(lX, BAR_Y + lNode.yOffset, Math.max(lWidth, 1), lHeight);
            boolean lShowLabel = lNode.isVisible() && lNode.labelText != null && !lNode.labelText.isEmpty();
            lNode.fLabel.setVisible(lShowLabel);
            if (lShowLabel) {
                Dimension lSize = lNode.fLabel.getPreferredSize();
                // Labels cycle through lines at y 42, 56 and 70, so every third label shares a
                // line.
                int lY = BAR_Y + BAR_HEIGHT + 8 + (lLabelLine % 3) * 14;
                lNode.fLabel.setBounds(lX, lY, lSize.width, lSize.height);
                if (lNode.fAuxComponent != null) {
                    Dimension lAux = lNode.fAuxComponent.getPreferredSize();
                    lNode.fAuxComponent.setBounds(lX + lSize.width + 2, lY, lAux.width, lAux.height);
                }
                lLabelLine++;
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Color.darkGray);
        g.drawString(fRow > 0 ? "Orbit " + fRow : "Unplaced", 6, BAR_Y + BAR_HEIGHT - 3);
        int lRight = getWidth() - RIGHT_MARGIN;
        g.drawLine(LEFT_MARGIN, BAR_Y + BAR_HEIGHT + 2, lRight, BAR_Y + BAR_HEIGHT + 2);
        g.drawLine(LEFT_MARGIN, BAR_Y - 4, LEFT_MARGIN, BAR_Y + BAR_HEIGHT + 6);
        g.drawLine(lRight, BAR_Y - 4, lRight, BAR_Y + BAR_HEIGHT + 6);
        g.setColor(Color.lightGray);
        g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
    }
}
