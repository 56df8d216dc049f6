/*
 * Draws a roll chart off screen and checks that a window open at every roll angle reaches the
 * middle of the plot. One series holds a single day-long window whose angle range is 0 to 360. The
 * panel paints into a 700 by 420 image, and the centre pixel must not be white.
 */
package edu.belsavel.schedulability.view;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import edu.belsavel.schedulability.model.StAngleRange;
import edu.belsavel.schedulability.model.StSchedulingWindow;
import edu.belsavel.schedulability.model.StSchedulingWindowList;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class RollChartPanelTest {

    /** A window open at every roll, 0 to 360 degrees, is drawn over the whole height. */
    @Test
    void fullRollRangeFillsTheChart() throws Exception {
        StSchedulingWindow lWindow = new StSchedulingWindow(new Date(0), new Date(86_400_000L), Boolean.TRUE);
        lWindow.setAngleRanges(List.of(new StAngleRange(0, 360)));
        StSchedulingWindowList lWindows = new StSchedulingWindowList();
        lWindows.add(lWindow);
        RollChartPanel lChart = new RollChartPanel("Roll");
        lChart.addSeries("Visit", lWindows);
        // The panel is never shown, so its size is set by hand to match the image; (350, 210) is
        // then the exact centre of what it paints.
        lChart.setSize(700, 420);
        BufferedImage lImage = new BufferedImage(700, 420, BufferedImage.TYPE_INT_RGB);
        Graphics2D lGraphics = lImage.createGraphics();
        lChart.paint(lGraphics);
        lGraphics.dispose();
        assertNotEquals(Color.WHITE.getRGB(), lImage.getRGB(350, 210));
    }
}
