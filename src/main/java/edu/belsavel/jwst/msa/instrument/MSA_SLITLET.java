package edu.belsavel.jwst.msa.instrument;

import edu.belsavel.jwst.msa.instrument.locations.MsaShutterOffset;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The slitlets the planner opens around a source: 1, 2, 3 or 5 shutters in one column, stacked
 * along the spatial direction, with the nod patterns each allows.
 */
public enum MSA_SLITLET {
    ONE_SHUTTER(1, List.of(List.of(0))),
    TWO_SHUTTER(2, List.of(List.of(0, 1))),
    THREE_SHUTTER(3, List.of(List.of(-1, 0, 1), List.of(-1, 1))),
    FIVE_SHUTTER(5, List.of(List.of(-2, -1, 0, 1, 2), List.of(-2, 0, 2)));

    private final int fSize;
    private final List<NodPattern> fNodPatterns;

    MSA_SLITLET(int iSize, List<List<Integer>> iNodPatterns) {
        fSize = iSize;
        fNodPatterns = iNodPatterns.stream().map(NodPattern::new).toList();
    }

    /** Shutters in the slitlet. */
    public int size() {
        return fSize;
    }

    /** The legal nod counts, largest first; index i of this list is nod pattern i. */
    public Collection<Integer> getNods() {
        return fNodPatterns.stream().map(p -> p.getShutters().size()).toList();
    }

    /** Nod pattern i (see {@link #getNods()}): pattern 0 has the most nods. */
    public NodPattern getNodPattern(int iIndex) {
        return fNodPatterns.get(iIndex);
    }

    /**
     * Spatial offsets of the slitlet's shutters from its centre shutter (the lower of the two
     * middle ones for an even size): -1, 0, 1 for three shutters.
     */
    public List<Integer> getSlitletOffsets() {
        return IntStream.range(0, fSize).map(i -> i - (fSize - 1) / 2).boxed().toList();
    }

    /** The slitlet drawn as its column of open shutters with the source in the centre one. */
    public Icon getIcon() {
        int lShutterHeight = 8;
        BufferedImage lImage = new BufferedImage(14, 5 * lShutterHeight + 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D lGraphics = lImage.createGraphics();
        lGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int lTop = (5 - fSize) * lShutterHeight / 2 + 1;
        for (int lOffset : getSlitletOffsets()) {
            int lY = lTop + (lOffset + (fSize - 1) / 2) * lShutterHeight;
            lGraphics.setColor(new Color(120, 200, 120));
            lGraphics.fillRect(3, lY, 8, lShutterHeight - 1);
            lGraphics.setColor(Color.DARK_GRAY);
            lGraphics.setStroke(new BasicStroke(1f));
            lGraphics.drawRect(3, lY, 8, lShutterHeight - 1);
            if (lOffset == 0) {
                lGraphics.setColor(Color.BLACK);
                lGraphics.fillOval(5, lY + 2, 4, 4);
            }
        }
        lGraphics.dispose();
        return new ImageIcon(lImage);
    }

    /** The source's spatial shutter offsets from the slitlet's centre shutter, one per nod. */
    public static final class NodPattern {

        private final List<MsaShutterOffset> fShutters;

        private NodPattern(List<Integer> iSpatialOffsets) {
            fShutters = iSpatialOffsets.stream().map(s -> new MsaShutterOffset(0, s)).toList();
        }

        public List<MsaShutterOffset> getShutters() {
            return fShutters;
        }

        @Override
        public String toString() {
            return fShutters.toString();
        }
    }
}
