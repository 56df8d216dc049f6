/*
 * Runs HstFootprints.init with "-HST" and checks the static entry list it fills. It then finds the
 * visible frame by its title and paints that frame's panel into a 600 x 600 off-screen image,
 * counting exactly red and exactly blue pixels to confirm the outlines were drawn.
 */
package edu.belsavel.apt.siaf.siaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.siaf.view.SiafVizPanel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HstFootprintsTest {

    /** "-HST" opens the "SIAF Entries" frame with the 17 listed apertures, the first one drawn in red. */
    @Test
    void hstOpensSiafEntriesFrame() throws Exception {
        HstFootprints.init(new String[] {"-HST"});

        // The first and last aperture names pin down the order of the entries as well as their
        // count.
        assertEquals(17, HstFootprints.sEntries.size());
        assertEquals("WFALL (outline)", HstFootprints.sEntries.firstElement().AperName);
        assertEquals("CCD/50CCD", HstFootprints.sEntries.lastElement().AperName);

        JFrame lFrame = null;
        // Looks through every frame; if several visible frames had this title, the last one would
        // be kept.
        for (Frame lF : Frame.getFrames()) {
            if (lF.isVisible() && "SIAF Entries".equals(lF.getTitle())) {
                lFrame = (JFrame) lF;
            }
        }
        assertNotNull(lFrame);
        SiafVizPanel lPanel = (SiafVizPanel) lFrame.getContentPane().getComponent(0);
        BufferedImage lImage = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        // Sized, laid out and painted on the event dispatch thread; painting into a BufferedImage
        // needs no screen.
        SwingUtilities.invokeAndWait(() -> {
            lPanel.setSize(600, 600);
            lPanel.doLayout();
            lPanel.paint(lImage.getGraphics());
        });
        int lRed = 0;
        int lBlue = 0;
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                // The mask drops alpha so only the RGB value is compared with each colour.
                int lRgb = lImage.getRGB(x, y) & 0xffffff;
                lRed += (lRgb == (Color.RED.getRGB() & 0xffffff)) ? 1 : 0;
                lBlue += (lRgb == (Color.BLUE.getRGB() & 0xffffff)) ? 1 : 0;
            }
        }
        // Thresholds of 50 red and 200 blue pixels; the message reports both counts if the check
        // fails.
        assertTrue(lRed > 50 && lBlue > 200, "red " + lRed + " blue " + lBlue);
        lFrame.dispose();
    }
}
