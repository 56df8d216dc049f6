/*
 * Draws the open shutters of a ShutterViewPanel again in its own SVG document, as a grid of
 * enlarged cells that is rebuilt whole on each refresh. draw asks the shutter view for its open
 * shutters and splits them with slitlets into runs of consecutive rows at one dispersion. It lays
 * the runs out twenty to a row, and drawCell paints each shutter, the optional margin outline and
 * the exposure sources that fall in it. The margin and the shutter view's pointing and source sets
 * are read at each draw, so the shutter view has to refresh this panel after it changes them.
 */
package edu.belsavel.mptui.view.shutters;

import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.SWEETSPOT_THROUGHPUT;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaFramePoint;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.tina.view.SvgDocPanel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The open shutters of a shutter view drawn side by side, enlarged: each slitlet (open shutters
 * next to each other in a column) as a column of shutter cells, with the source centering
 * margin of each cell dashed and the exposure's primary and filler sources where they fall in
 * the cells.
 */
public class CollapsedShutterViewPanel extends SvgDocPanel {

    private static final String SVG_NS = "http://www.w3.org/2000/svg";
    /**
     * Sizes in SVG user units: a cell is 20 wide and 40 tall, with a gap of 10 between slitlet
     * columns, between rows of slitlets and at the edges.
     */
    private static final double CELL_WIDTH = 20.0;
    private static final double CELL_HEIGHT = 40.0;
    private static final double GAP = 10.0;
    private static final int SLITLETS_PER_ROW = 20;
    private static final double SOURCE_RADIUS = 2.5;

    private final ShutterViewPanel<?> fShutterView;
    /**
     * Null means no margin outline.
     */
    private SWEETSPOT_THROUGHPUT fMargin = null;
    /**
     * Holds everything draw produces, so emptying it is enough to start over.
     */
    private final Element fGroup;

    CollapsedShutterViewPanel(ShutterViewPanel<?> iShutterView) {
        fShutterView = iShutterView;
        fSaveButton.setVisible(false);
        fGroup = svgDoc.createElementNS(SVG_NS, "g");
        svgDoc.getDocumentElement().appendChild(fGroup);
        // The panel draws once when it is built, from the shutter view's state at that time.
        makeChange(this::draw);
    }

    /** Shows the margin of a plan's sweet spot when it is a source centering constraint (SWEETSPOT_THROUGHPUT). */
    public void setMarginSelection(Object iMargin) {
        // Any other object, null included, clears the margin, and the cells are redrawn either
        // way.
        fMargin = iMargin instanceof SWEETSPOT_THROUGHPUT lMargin ? lMargin : null;
        cleanAndRefreshSvg();
    }

    /** Draws again after the shutters of the shutter view changed. */
    public void updateScalesAfterZoom() {
        cleanAndRefreshSvg();
    }

    public void cleanAndRefreshSvg() {
        makeChange(this::draw);
    }

    private void draw() {
        while (fGroup.getFirstChild() != null) {
            fGroup.removeChild(fGroup.getFirstChild());
        }
        List<List<MsaLocation>> lSlitlets = slitlets(fShutterView.getOpenShutters());
        // With no open shutters the longest run counts as 1, so the row height is still 50.
        int lMaxLength = lSlitlets.stream().mapToInt(List::size).max().orElse(1);
        double lRowHeight = lMaxLength * CELL_HEIGHT + GAP;
        for (int i = 0; i < lSlitlets.size(); i++) {
            // Slitlet i goes to column i % 20 and grid row i / 20; with 25 slitlets whose longest
            // run is 3, the row height is 130 and slitlet 21 sits at x = 10 + 1*30 = 40, y = 10 +
            // 1*130 = 140.
            double lX = GAP + (i % SLITLETS_PER_ROW) * (CELL_WIDTH + GAP);
            double lY = GAP + (i / SLITLETS_PER_ROW) * lRowHeight;
            List<MsaLocation> lSlitlet = lSlitlets.get(i);
            for (int j = 0; j < lSlitlet.size(); j++) {
                drawCell(lSlitlet.get(j), lX, lY + j * CELL_HEIGHT);
            }
        }
        // The viewBox covers only the columns and rows in use: 25 slitlets with a row height of
        // 130 give 610 by 270, and no slitlets give 40 by 50.
        int lColumns = Math.max(1, Math.min(lSlitlets.size(), SLITLETS_PER_ROW));
        int lRows = Math.max(1, (lSlitlets.size() + SLITLETS_PER_ROW - 1) / SLITLETS_PER_ROW);
        svgDoc.getDocumentElement().setAttribute("viewBox", String.format("0 0 %s %s",
                AbstractShutterViewPanel.formatString(GAP + lColumns * (CELL_WIDTH + GAP)),
                AbstractShutterViewPanel.formatString(GAP + lRows * lRowHeight)));
        fStatusLabel.setText(lSlitlets.size() + " slitlets");
    }

    /** Open shutters grouped into runs of neighbouring rows in one column, in column order. */
    static List<List<MsaLocation>> slitlets(Set<MsaLocation> iOpen) {
        List<MsaLocation> lSorted = new ArrayList<>(iOpen);
        lSorted.sort(Comparator.comparingInt(MsaLocation::dispersion).thenComparingInt(MsaLocation::row));
        List<List<MsaLocation>> lSlitlets = new ArrayList<>();
        List<MsaLocation> lCurrent = null;
        MsaLocation lLast = null;
        for (MsaLocation lLocation : lSorted) {
            // A new run starts at the first shutter, on a change of dispersion, or when the row
            // does not follow the previous one; (5,10), (5,11), (5,13), (6,1) as (dispersion, row)
            // give [(5,10),(5,11)], [(5,13)], [(6,1)].
            if (lLast == null || lLast.dispersion() != lLocation.dispersion() || lLast.row() + 1 != lLocation.row()) {
                lCurrent = new ArrayList<>();
                lSlitlets.add(lCurrent);
            }
            lCurrent.add(lLocation);
            lLast = lLocation;
        }
        return lSlitlets;
    }

    private void drawCell(MsaLocation iLocation, double iX, double iY) {
        fGroup.appendChild(rect(iX, iY, CELL_WIDTH, CELL_HEIGHT, "fill:gray;stroke:white;stroke-width:0.5"));
        double lInset = 1.5;
        // The gold interior is inset 1.5 on every side, which leaves 17 by 37 inside the gray
        // frame.
        fGroup.appendChild(rect(iX + lInset, iY + lInset, CELL_WIDTH - 2 * lInset, CELL_HEIGHT - 2 * lInset, "fill:gold"));
        if (fMargin != null && fMargin.getFraction() > 0) {
            // The outline keeps 1 - fraction of the interior, centered; a fraction of 0.2 gives
            // 13.6 by 29.6, drawn 3.2 from the cell's left edge and 5.2 from its top.
            double lW = (CELL_WIDTH - 2 * lInset) * (1 - fMargin.getFraction());
            double lH = (CELL_HEIGHT - 2 * lInset) * (1 - fMargin.getFraction());
            Element lMargin = rect(iX + (CELL_WIDTH - lW) / 2, iY + (CELL_HEIGHT - lH) / 2, lW, lH,
                    "fill:none;stroke:white;stroke-width:0.8");
            lMargin.setAttribute("stroke-dasharray", "2.5,2.5");
            fGroup.appendChild(lMargin);
        }
        PointingAndOrient lPointing = fShutterView.getPointingAndOrient();
        if (lPointing == null) {
            return;
        }
        MsaFramePoint lCenter = MsaFramePoint.getCenter(iLocation);
        for (Source lSource : fShutterView.getExposureSources()) {
            MsaFramePoint lPoint = new MsaFramePoint(MsaInstrumentModel.getInstance().skyToMsa(lSource.position(), lPointing));
            // Offsets are in average shutter sizes; a source goes in this cell only when both
            // offsets are within half a shutter, and it is drawn at the cell center plus offset
            // times cell size, so dx = 0.25 lands 5 right of center.
            double lDx = (lPoint.getDispersion() - lCenter.getDispersion()) / AbstractShutterViewPanel.sAvgShutterSize.getDispersion();
            double lDy = (lPoint.getSpatial() - lCenter.getSpatial()) / AbstractShutterViewPanel.sAvgShutterSize.getSpatial();
            if (Math.abs(lDx) <= 0.5 && Math.abs(lDy) <= 0.5) {
                boolean lPrimary = fShutterView.getPrimarySources().contains(lSource);
                boolean lFiller = fShutterView.getFillerSources().contains(lSource);
                // Primary membership wins over filler; a source in neither set is styled as a
                // contaminant.
                AbstractShutterViewPanel.SvgSourceStyle lStyle = lPrimary ? AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_PRIMARY
                        : lFiller ? AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_FILLER
                        : AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_CONTAMINANT;
                Element lCircle = svgDoc.createElementNS(SVG_NS, "circle");
                lCircle.setAttribute("cx", AbstractShutterViewPanel.formatString(iX + CELL_WIDTH / 2 + lDx * CELL_WIDTH));
                lCircle.setAttribute("cy", AbstractShutterViewPanel.formatString(iY + CELL_HEIGHT / 2 + lDy * CELL_HEIGHT));
                lCircle.setAttribute("r", AbstractShutterViewPanel.formatString(SOURCE_RADIUS));
                lCircle.setAttribute("style", lStyle.getStyle());
                lCircle.setAttribute("id", "collapsed-" + lSource.getName());
                fGroup.appendChild(lCircle);
            }
        }
    }

    private Element rect(double iX, double iY, double iWidth, double iHeight, String iStyle) {
        Element lRect = svgDoc.createElementNS(SVG_NS, "rect");
        lRect.setAttribute("x", AbstractShutterViewPanel.formatString(iX));
        lRect.setAttribute("y", AbstractShutterViewPanel.formatString(iY));
        lRect.setAttribute("width", AbstractShutterViewPanel.formatString(iWidth));
        lRect.setAttribute("height", AbstractShutterViewPanel.formatString(iHeight));
        lRect.setAttribute("style", iStyle);
        return lRect;
    }
}
