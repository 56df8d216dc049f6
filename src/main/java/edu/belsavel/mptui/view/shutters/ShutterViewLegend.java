/*
 * Builds the shutter legend: a "Shutters" heading, then one row per shutter state colour and one
 * fixed row for the stuck-closed conflict colour. A row follows for each mask status colour, and
 * then the superclass's exposure and candidate source rows. The entries are then aligned to the
 * top. Each row puts a small SVG canvas holding one rectangle in grid column 0 and its label in
 * column 1.
 */
package edu.belsavel.mptui.view.shutters;

import edu.belsavel.libmpt.configuration.Mask;
import edu.belsavel.libmpt.configuration.ShutterState;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.Element;

public class ShutterViewLegend extends AbstractShutterViewLegend {

    public ShutterViewLegend() {
        populateLegend();

        super.topAlignLegend();
    }

    private void populateLegend() {
        addShutters();
        super.addExposureSources();
        super.addCandidateSources();
    }

    private void addShutters() {
        fSvgDocWidth = SHUTTER_DOC_WIDTH;
        fSvgDocHeight = SHUTTER_DOC_HEIGHT;

        // The heading spans both columns. The width is then set back to 1 and the next row starts
        // below it.
        fGbc.gridwidth = 2;
        fLegendViewPanel.add(new JLabel("Shutters"), fGbc);

        fGbc.gridwidth = 1;
        fGbc.gridy++;

        for (ShutterState lShutterState : ShutterViewPanel.SHUTTER_COLORS.keySet()) {
            addLegendRow(ShutterViewPanel.SHUTTER_COLORS.get(lShutterState), lShutterState.getName());
        }

        addLegendRow("rgb(64,64,64)", "Stuck Closed Conflict");

        for (Mask.MaskStatus lMaskStatus : ShutterViewPanel.MASK_COLORS.keySet()) {
            addLegendRow(ShutterViewPanel.MASK_COLORS.get(lMaskStatus), lMaskStatus.getName());
        }
    }

    /**
     * fSvgDoc is read after createSvgDoc, so the rectangle goes into the document that call
     * prepares, which this row's canvas then displays. gridx goes back to 0 and gridy advances, so
     * the next row starts at the left.
     */
    private void addLegendRow(String iShutterColor, String iLabel) {
        JPanel lSvgPanel = new JPanel();
        JSVGCanvas lSvgCanvas = new JSVGCanvas();

        createSvgDoc();

        fSvgDoc.getDocumentElement().appendChild(createShutterElement(iShutterColor));

        lSvgPanel.add(lSvgCanvas);
        fLegendViewPanel.add(lSvgPanel, fGbc);

        lSvgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
        lSvgCanvas.setDocument(fSvgDoc);

        fGbc.gridx = 1;
        JLabel lLabel = new JLabel(iLabel);
        fLegendViewPanel.add(lLabel, fGbc);

        fGbc.gridx = 0;
        fGbc.gridy++;
    }

    private Element createShutterElement(String iColor) {
        // Centres a rectangle 9 wide in the document. For example, a document 29 wide gives x =
        // (29 - 9) / 2 = 10. The height is centred the same way using SHUTTER_HEIGHT.
        double lX = (fSvgDocWidth - 9.0) / 2;
        double lY = (fSvgDocHeight - SHUTTER_HEIGHT) / 2;

        Element lElement = fSvgDoc.createElementNS("http://www.w3.org/2000/svg", "rect");

        lElement.setAttribute("x", ShutterViewPanel.formatString(lX));
        lElement.setAttribute("y", ShutterViewPanel.formatString(lY));
        lElement.setAttribute("width", ShutterViewPanel.formatString(9.0));
        lElement.setAttribute("height", ShutterViewPanel.formatString(SHUTTER_HEIGHT));

        lElement.setAttribute("fill", iColor);
        lElement.setAttribute("stroke", "gray");
        lElement.setAttribute("stroke-width", ShutterViewPanel.formatString(SHUTTER_STROKE_WIDTH));

        return lElement;
    }

}
