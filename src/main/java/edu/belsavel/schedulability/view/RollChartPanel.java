/*
 * Draws allowed roll angles against time. Callers add named series of windows, and paintComponent
 * scales every window of every series onto one shared time axis across the panel and a 0 to 360
 * degree axis up it. Each schedulable window that has angle ranges becomes one bar per range, in
 * its series' colour. Ranges that wrap past 360 are split into two bars. Series are drawn in the
 * order they were added.
 */
package edu.belsavel.schedulability.view;

import edu.belsavel.schedulability.model.StAngleRange;
import edu.belsavel.schedulability.model.StSchedulingWindow;
import edu.belsavel.schedulability.model.StSchedulingWindowList;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.swing.JPanel;

/**
 * Plots roll (V3PA) ranges against time: for each series, every schedulable window is drawn as
 * bars over its allowed angle ranges.
 */
class RollChartPanel extends JPanel {
    /**
     * Series colours by position; a fifth series reuses the first colour.
     */
    private static final Color[] COLORS = {new Color(40, 110, 200), new Color(200, 90, 40), new Color(40, 160, 80), new Color(150, 60, 170)};
    /**
     * Pixels left on every side of the plot box for the axis labels and the legend.
     */
    private static final int MARGIN = 50;

    private final String fAxisLabel;
    /**
     * LinkedHashMap keeps insertion order, which sets the colours and legend places. Adding a name
     * again replaces its windows but keeps its first place.
     */
    private final Map<String, StSchedulingWindowList> fSeries = new LinkedHashMap<>();

    RollChartPanel(String iAxisLabel) {
        fAxisLabel = iAxisLabel;
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(700, 420));
    }

    void addSeries(String iName, StSchedulingWindowList iWindows) {
        fSeries.put(iName, iWindows);
    }

    @Override
    protected void paintComponent(Graphics iGraphics) {
        super.paintComponent(iGraphics);
        Graphics2D lG = (Graphics2D) iGraphics;
        int lWidth = getWidth() - 2 * MARGIN;
        int lHeight = getHeight() - 2 * MARGIN;
        List<StSchedulingWindow> lAll = new ArrayList<>();
        // Windows of every series, schedulable or not, so the time axis spans all of them.
        fSeries.values().forEach(l -> lAll.addAll(l.getWindowCollection()));
        lG.setColor(Color.BLACK);
        lG.drawRect(MARGIN, MARGIN, lWidth, lHeight);
        lG.drawString(fAxisLabel + " (degrees)", 5, MARGIN - 10);
        for (int lDegrees = 0; lDegrees <= 360; lDegrees += 90) {
            // e.g. with a 320-pixel-high plot, the 90 label sits 90 * 320 / 360 = 80 pixels up
            // from the bottom edge.
            int lY = MARGIN + lHeight - lDegrees * lHeight / 360;
            lG.drawString(String.valueOf(lDegrees), 10, lY + 4);
        }
        // Without windows there is no time range to scale, and min() below would have no value to
        // return.
        if (lAll.isEmpty()) {
            lG.drawString("No roll ranges.", MARGIN + 10, MARGIN + 20);
            return;
        }
        long lStart = lAll.stream().mapToLong(w -> w.getStartingDate().getTime()).min().getAsLong();
        long lEnd = lAll.stream().mapToLong(w -> w.getEndingDate().getTime()).max().getAsLong();
        // At least 1 ms, so a set made only of zero-length windows doesn't divide by zero.
        long lSpan = Math.max(1, lEnd - lStart);
        SimpleDateFormat lFormat = new SimpleDateFormat("yyyy-MM-dd");
        lFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        lG.drawString(lFormat.format(new Date(lStart)), MARGIN, MARGIN + lHeight + 20);
        String lEndText = lFormat.format(new Date(lEnd));
        lG.drawString(lEndText, MARGIN + lWidth - lG.getFontMetrics().stringWidth(lEndText), MARGIN + lHeight + 20);
        int lSeriesIndex = 0;
        for (Map.Entry<String, StSchedulingWindowList> lEntry : fSeries.entrySet()) {
            lG.setColor(COLORS[lSeriesIndex % COLORS.length]);
            // Legend names sit 150 pixels apart, below the date labels.
            lG.drawString(lEntry.getKey(), MARGIN + 10 + 150 * lSeriesIndex, MARGIN + lHeight + 38);
            for (StSchedulingWindow lWindow : lEntry.getValue()) {
                // Unschedulable windows and windows without angle ranges are left blank.
                if (!lWindow.isSchedulable() || lWindow.getAngleRanges() == null) {
                    continue;
                }
                // Times map linearly onto the plot width; e.g. width 600 and a 10-day span put a
                // window starting 5 days in at x = 50 + 300 = 350. Multiplying before dividing
                // keeps the pixel exact.
                int lX1 = MARGIN + (int) ((lWindow.getStartingDate().getTime() - lStart) * lWidth / lSpan);
                int lX2 = MARGIN + (int) ((lWindow.getEndingDate().getTime() - lStart) * lWidth / lSpan);
                for (StAngleRange lRange : lWindow.getAngleRanges()) {
                    // A range covering 360 degrees or more fills the whole height. Otherwise both
                    // ends are brought into 0 to 360, which can leave the end below the start.
                    boolean lFull = lRange.getfEndAngle() - lRange.getfStartAngle() >= 360;
                    // The bar is at least 1 pixel wide, so a very short window stays visible.
                    drawRange(lG, lX1, Math.max(1, lX2 - lX1), lFull ? 0 : normalize(lRange.getfStartAngle()), lFull ? 360 : normalize(lRange.getfEndAngle()), lHeight);
                }
            }
            lSeriesIndex++;
        }
        lG.setStroke(new BasicStroke(1));
    }

    private static double normalize(double iDegrees) {
        // Java's % keeps the sign of the left operand (-30 % 360 is -30), so negatives are shifted
        // up: -30 becomes 330, and 370 becomes 10.
        double lDegrees = iDegrees % 360;
        return lDegrees < 0 ? lDegrees + 360 : lDegrees;
    }

    /** Draws [iFrom, iTo] going up; a range through 360 is drawn in two parts. */
    private static void drawRange(Graphics2D iG, int iX, int iWidth, double iFrom, double iTo, int iHeight) {
        // The range wraps through 360; e.g. 330 to 30 is drawn as 330 to 360 plus 0 to 30.
        if (iTo < iFrom) {
            drawRange(iG, iX, iWidth, iFrom, 360, iHeight);
            drawRange(iG, iX, iWidth, 0, iTo, iHeight);
            return;
        }
        // Screen y grows downward, so higher angles give smaller y; e.g. with height 360, angle 90
        // puts the top at MARGIN + 270.
        int lTop = MARGIN + iHeight - (int) (iTo * iHeight / 360);
        int lBottom = MARGIN + iHeight - (int) (iFrom * iHeight / 360);
        // At least 1 pixel tall, so a range of a single angle still shows.
        iG.fillRect(iX, lTop, iWidth, Math.max(1, lBottom - lTop));
    }
}
