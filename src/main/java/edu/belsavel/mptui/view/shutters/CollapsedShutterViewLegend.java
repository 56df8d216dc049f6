/*
 * Builds the legend for the collapsed shutter view: a heading label across two columns, then one
 * row per marker, each a small SVG canvas beside a text label, followed by the exposure source
 * rows from the base class. Rows are laid out with the shared fGbc, which each row moves down one
 * grid line. Each row creates a fresh fSvgDoc before its supplier draws into it.
 */
package edu.belsavel.mptui.view.shutters;

import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.Element;

public class CollapsedShutterViewLegend extends AbstractShutterViewLegend {

    /**
     * The open shutter fills the whole legend document, so the centering offsets below come out as
     * zero.
     */
    private static final double OPEN_SHUTTER_WIDTH = SHUTTER_DOC_WIDTH ;
    private static final double OPEN_SHUTTER_HEIGHT = SHUTTER_DOC_HEIGHT;

    public CollapsedShutterViewLegend() {
        super();
        // The document sizes and rows are set up before topAlignLegend runs.
        populateLegend();
        super.topAlignLegend();
    }

    private void populateLegend() {
        // Add description
        fGbc.gridwidth = 2;
        fLegendViewPanel.add(new JLabel("Collapsed Shutter View"), fGbc);
        fGbc.gridwidth = 1;
        fGbc.gridy++;

        // Adjust size for legend elements
        fSvgDocWidth = SHUTTER_DOC_WIDTH;
        fSvgDocHeight = SHUTTER_DOC_HEIGHT;

        addLegendRow(this::createOpenShutterElement, "Open Shutter Area");
        addLegendRow(this::createMarginElement, "Source Centering Constraint Margin");
        super.addExposureSources();
    }

    private void addLegendRow(Supplier<Element> iSupplier, String iLabel) {
        JPanel lSvgPanel = new JPanel();
        JSVGCanvas lSvgCanvas = new JSVGCanvas();
        // Add shutter to SVG
        createSvgDoc();
        fSvgDoc.getDocumentElement().appendChild(iSupplier.get());
        // Add shutter SVG to panel
        lSvgPanel.add(lSvgCanvas);
        fLegendViewPanel.add(lSvgPanel, fGbc);
        // To add document to SVG canvas we need to first set the document state.
        lSvgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
        lSvgCanvas.setDocument(fSvgDoc);
        // Description of shutter
        fGbc.gridx = 1;
        JLabel lLabel = new JLabel(iLabel);
        fLegendViewPanel.add(lLabel, fGbc);
        // The next row starts back in column 0 on the following grid line.
        fGbc.gridx = 0;
        fGbc.gridy++;
    }

    private Element createOpenShutterElement() {
        Element lShutter = fSvgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");
        double lX = (fSvgDocWidth - OPEN_SHUTTER_WIDTH) / 2;
        double lY = (fSvgDocHeight - OPEN_SHUTTER_HEIGHT) / 2;
        lShutter.setAttribute("id", "shutter");
        lShutter.setAttribute("x", AbstractShutterViewPanel.formatString(lX));
        lShutter.setAttribute("y", AbstractShutterViewPanel.formatString(lY));
        lShutter.setAttribute("width", AbstractShutterViewPanel.formatString(OPEN_SHUTTER_WIDTH));
        lShutter.setAttribute("height", AbstractShutterViewPanel.formatString(OPEN_SHUTTER_HEIGHT));
        lShutter.setAttribute("fill", "gold");
        return lShutter;
    }

    private Element createMarginElement() {

        Element lMarginGroup = fSvgDoc.createElementNS("http://www.w3.org/2000/svg", "g");

        // background element
        double lX = (fSvgDocWidth - OPEN_SHUTTER_WIDTH) / 2;
        double lY = (fSvgDocHeight - OPEN_SHUTTER_HEIGHT) / 2;
        Element lBackground = fSvgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");
        lBackground.setAttribute("id", "background");
        lBackground.setAttribute("x", AbstractShutterViewPanel.formatString(lX));
        lBackground.setAttribute("y", AbstractShutterViewPanel.formatString(lY));
        lBackground.setAttribute("width", AbstractShutterViewPanel.formatString(OPEN_SHUTTER_WIDTH));
        lBackground.setAttribute("height", AbstractShutterViewPanel.formatString(OPEN_SHUTTER_HEIGHT));
        lBackground.setAttribute("fill", "gray");

        // Add source centering margin.
        Element lMargin =  fSvgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");
        // Dash and gap are equal, 2.5 units each.
        String strokeDash = AbstractShutterViewPanel.formatString(2.5);
        // The margin is inset 3 units on every side, so with the shutter filling the document its
        // x and y are 3.
        double lMarginWidth = OPEN_SHUTTER_WIDTH - 6;
        double lMarginHeight = OPEN_SHUTTER_HEIGHT - 6;
        lX = (fSvgDocWidth - lMarginWidth) / 2;
        lY = (fSvgDocHeight - lMarginHeight) / 2;
        lMargin.setAttribute("id", "margin");
        lMargin.setAttribute("x", AbstractShutterViewPanel.formatString(lX));
        lMargin.setAttribute("y", AbstractShutterViewPanel.formatString(lY));
        lMargin.setAttribute("width", AbstractShutterViewPanel.formatString(lMarginWidth));
        lMargin.setAttribute("height", AbstractShutterViewPanel.formatString(lMarginHeight));
        lMargin.setAttribute("fill", "none");
        lMargin.setAttribute("stroke", "white");
        lMargin.setAttribute("stroke-width", AbstractShutterViewPanel.formatString(1));
        lMargin.setAttribute("stroke-dasharray", strokeDash + "," + strokeDash);

        // The background is appended first so the dashed margin draws on top of it.
        lMarginGroup.appendChild(lBackground);
        lMarginGroup.appendChild(lMargin);
        return lMarginGroup;
    }
}
