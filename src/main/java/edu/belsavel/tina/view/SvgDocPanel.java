package edu.belsavel.tina.view;

import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.utilities.FileExtensionFilter;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.bridge.UpdateManager;
import org.apache.batik.bridge.UpdateManagerAdapter;
import org.apache.batik.bridge.UpdateManagerEvent;
import org.apache.batik.dom.util.DOMUtilities;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.util.SVGConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;

/**
 * A panel that shows an SVG document the subclass builds in {@link #svgDoc}: the canvas, a status
 * line and a button that saves the drawing as an SVG file. The document goes to the canvas when
 * the panel is first shown; later changes to it must go through {@link #makeChange(Runnable)}.
 * A mouse click on an element that is not the end of a drag reaches it as a bubbling
 * "customclick" event.
 */
public class SvgDocPanel extends JPanel {

    private static final int CLICK_SLOP_PIXELS = 3;

    protected final Document svgDoc;
    protected final JSVGCanvas fSvgCanvas;
    protected final JButton fSaveButton;
    protected final JLabel fStatusLabel;

    private boolean fDocumentGiven = false;
    private boolean fManagerStarted = false;
    private final List<Runnable> fPendingChanges = new ArrayList<>();
    private int fPressX;
    private int fPressY;

    public SvgDocPanel() {
        super(new BorderLayout());
        svgDoc = SVGDOMImplementation.getDOMImplementation()
                                     .createDocument(SVGConstants.SVG_NAMESPACE_URI, SVGConstants.SVG_SVG_TAG, null);
        fSvgCanvas = new JSVGCanvas();
        fSvgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
        fSvgCanvas.addUpdateManagerListener(new UpdateManagerAdapter() {
            @Override
            public void managerStarted(UpdateManagerEvent iEvent) {
                flushPendingChanges();
            }
        });

        fStatusLabel = new JLabel(" ");
        fSaveButton = new JButton("Save as SVG...");
        fSaveButton.addActionListener(e -> saveAs());

        JPanel lBottom = new JPanel(new BorderLayout());
        lBottom.add(fStatusLabel, BorderLayout.CENTER);
        lBottom.add(fSaveButton, BorderLayout.EAST);
        add(fSvgCanvas, BorderLayout.CENTER);
        add(lBottom, BorderLayout.SOUTH);

        EventTarget lRoot = (EventTarget) svgDoc.getDocumentElement();
        lRoot.addEventListener("mousedown", this::mousePressed, false);
        lRoot.addEventListener("click", this::mouseClicked, false);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (!fDocumentGiven) {
            fDocumentGiven = true;
            fSvgCanvas.setDocument(svgDoc);
        }
    }

    /**
     * Runs iChange where the document may be changed: at once before the canvas has the
     * document, afterwards in the canvas's update thread, which then redraws.
     */
    protected void makeChange(Runnable iChange) {
        synchronized (fPendingChanges) {
            if (fDocumentGiven && !fManagerStarted) {
                fPendingChanges.add(iChange);
                return;
            }
        }
        UpdateManager lManager = fSvgCanvas.getUpdateManager();
        if (lManager == null) {
            iChange.run();
        } else {
            lManager.getUpdateRunnableQueue().invokeLater(iChange);
        }
    }

    /** The nodes of iNodes as a list (a copy, so the document may change while it is used). */
    protected static List<Node> nodeListAsList(NodeList iNodes) {
        List<Node> lNodes = new ArrayList<>(iNodes.getLength());
        for (int i = 0; i < iNodes.getLength(); i++) {
            lNodes.add(iNodes.item(i));
        }
        return lNodes;
    }

    private void flushPendingChanges() {
        List<Runnable> lChanges;
        synchronized (fPendingChanges) {
            fManagerStarted = true;
            lChanges = new ArrayList<>(fPendingChanges);
            fPendingChanges.clear();
        }
        lChanges.forEach(this::makeChange);
    }

    private void mousePressed(Event iEvent) {
        MouseEvent lEvent = (MouseEvent) iEvent;
        fPressX = lEvent.getClientX();
        fPressY = lEvent.getClientY();
    }

    private void mouseClicked(Event iEvent) {
        MouseEvent lEvent = (MouseEvent) iEvent;
        if (Math.abs(lEvent.getClientX() - fPressX) <= CLICK_SLOP_PIXELS
                && Math.abs(lEvent.getClientY() - fPressY) <= CLICK_SLOP_PIXELS) {
            Event lClick = ((DocumentEvent) svgDoc).createEvent("Events");
            lClick.initEvent("customclick", true, true);
            iEvent.getTarget().dispatchEvent(lClick);
        }
    }

    private void saveAs() {
        int lResult = TinaFileChooser.showSaveDialog(new FileFilter[]{new FileExtensionFilter("svg", "SVG files")}, "Save as SVG");
        if (lResult == JFileChooser.APPROVE_OPTION) {
            File lFile = TinaFileChooser.getSelectedFile();
            File lSvgFile = lFile.getName().contains(".") ? lFile : new File(lFile.getPath() + ".svg");
            makeChange(() -> {
                try (Writer lWriter = new OutputStreamWriter(new FileOutputStream(lSvgFile), StandardCharsets.UTF_8)) {
                    DOMUtilities.writeDocument(svgDoc, lWriter);
                } catch (IOException lException) {
                    MessageLogger.getInstance().writeError(this, "Could not save " + lSvgFile + ": " + lException, true);
                }
            });
        }
    }
}
