package edu.belsavel.mptui.view.shutters;

import edu.belsavel.jwst.msa.instrument.quadrants.MsaFramePoint;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaQuadRegionModel;
import edu.belsavel.utilities.swing.TextIcon;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AbstractShutterViewLegend extends JPanel {

	// Constants
	private static final String TITLE = "Legend";
	protected static final double SHUTTER_WIDTH = 9;
	/**
	 * The legend shutter keeps the average shutter's spatial-to-dispersion aspect. For example, a
	 * ratio of 2 gives a height of 18 for the width of 9.
	 */
	protected static final double SHUTTER_HEIGHT = SHUTTER_WIDTH * (AbstractShutterViewPanel.sAvgShutterSize.getSpatial() / AbstractShutterViewPanel.sAvgShutterSize.getDispersion());
	protected static final double SHUTTER_STROKE_WIDTH = SHUTTER_WIDTH * MsaQuadRegionModel.MeanBarFractionalWidth * 2;
	/**
	 * The stroke is added on both sides so the outline is not clipped by the document edge. For
	 * example, a stroke of 1 gives a document width of 11.
	 */
	protected static final double SHUTTER_DOC_WIDTH = SHUTTER_WIDTH + SHUTTER_STROKE_WIDTH * 2;
	protected static final double SHUTTER_DOC_HEIGHT = SHUTTER_HEIGHT + SHUTTER_STROKE_WIDTH * 2;
	private static final double SOURCE_DOC_WIDTH = 10;
	private static final double SOURCE_DOC_HEIGHT = 10;

	// GUI elements
	protected JPanel fLegendViewPanel = new JPanel();
	private JScrollPane fLegendViewScrollPane = new JScrollPane(fLegendViewPanel);
	protected GridBagConstraints fGbc = new GridBagConstraints();

	// SVG Elements
	protected Document fSvgDoc;
	protected double fSvgDocWidth;
	protected double fSvgDocHeight;

	AbstractShutterViewLegend() {
		// Setup the containing panel.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(TITLE));

		// Setup the legend panel.
		fLegendViewPanel.setLayout(new GridBagLayout());
		fGbc.fill = GridBagConstraints.BOTH;
		fGbc.gridx = 0;
		fGbc.gridy = 0;

		// Setup the scroll pane.
		fLegendViewScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		fLegendViewScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(fLegendViewScrollPane);

		// Add the show/hide button.
		add(createHideShowButton());
	}

	private boolean isLegendVisible() {
		return fLegendViewScrollPane.isVisible();
	}

	private void setLegendVisible(boolean iVisible) {
		fLegendViewScrollPane.setVisible(iVisible);
		this.revalidate();
	}

	private JButton createHideShowButton() {
		JButton lButton = new JButton();
		TextIcon lTextIcon = new TextIcon(lButton, "Hide/Show Legend", TextIcon.Layout.HORIZONTAL) {
			@Override
			public int getIconWidth() {
				// Width and height are swapped because the text is painted rotated by 90 degrees.
				// The button must reserve the rotated size.
				return super.getIconHeight();
			}

			@Override
			public int getIconHeight() {
				return super.getIconWidth();
			}

			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// Translate and rotate are applied to a copy, so the caller's Graphics is left
				// unchanged.
				Graphics2D lG2d = (Graphics2D) g.create();
				lG2d.translate(x + getIconWidth() / 2, y + getIconHeight() / 2);
				lG2d.rotate(Math.toRadians(90));
				// After rotating about the icon centre, the text is drawn centred on the origin
				// using its unrotated size.
				try {
					super.paintIcon(c, lG2d, -super.getIconWidth() / 2, -super.getIconHeight() / 2);
				} finally {
					lG2d.dispose();
				}
			}
		};

		lTextIcon.setFont(new Font("Dialog", Font.PLAIN, 13));
		lButton.setMargin(new Insets(10, 0, 10, 0));
		lButton.setIcon(lTextIcon);
		lButton.addActionListener(e -> setLegendVisible(!isLegendVisible()));
		return lButton;
	}

	protected void addExposureSources(){
		// Add the exposure source styles to the legend.
		fSvgDocWidth = SOURCE_DOC_WIDTH;
		fSvgDocHeight = SOURCE_DOC_HEIGHT;
		// The header spans both the symbol column and the label column.
		fGbc.gridwidth = 2;
		fLegendViewPanel.add(new JLabel("Sources"), fGbc);
		fGbc.gridwidth = 1;
		fGbc.gridy++;
		addLegendRow(AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_PRIMARY);
		addLegendRow(AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_FILLER);
		addLegendRow(AbstractShutterViewPanel.SvgSourceStyle.EXPOSURE_CONTAMINANT);
		addLegendRow(AbstractShutterViewPanel.SvgSourceStyle.SELECTED_SOURCE);
	}

	/**
	 * This relies on fSvgDocWidth and fSvgDocHeight set by an earlier call, and on fGbc pointing
	 * at the next free row.
	 */
	protected void addCandidateSources(){
		// Add the other source style to the legend.
		addLegendRow(AbstractShutterViewPanel.SvgSourceStyle.SOURCE);
		addLegendRow(AbstractShutterViewPanel.SvgSourceStyle.SELECTED_CANDIDATE);
	}

	private void addLegendRow(AbstractShutterViewPanel.SvgSourceStyle iSourceStyle) {
		// Create the panel to hold the SVG canvas.
		JPanel lSvgPanel = new JPanel();

		// Create the SVG canvas.
		JSVGCanvas lSvgCanvas = new JSVGCanvas();

		// Create the Document instance for this canvas.
		createSvgDoc();

		// Add the shape element to the SVG document.
		fSvgDoc.getDocumentElement().appendChild(createSourceElement(iSourceStyle));

		// Add the SVG canvas to the panel.
		lSvgPanel.add(lSvgCanvas);

		// Add the panel to the legend panel.
		fGbc.insets = new Insets(5, 0, 0, 0);
		fGbc.ipady = 5;
		fLegendViewPanel.add(lSvgPanel, fGbc);

		// Always treat the document as dynamic.
		lSvgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);

		// Set the SVG document that should be used for this canvas.
		lSvgCanvas.setDocument(fSvgDoc);

		// Add the panel corresponding label.
		fGbc.gridx = 1;
		// The top inset spaces only the symbol cell; the label cell in the same row gets none.
		fGbc.insets = new Insets(0, 0, 0, 0);
		JLabel lLabel = new JLabel(iSourceStyle.getName());
		fLegendViewPanel.add(lLabel, fGbc);

		// Reset the GridBagConstraints (vertical padding changes) variables.
		fGbc.ipady = 0;
		fGbc.gridx = 0;
		fGbc.gridy++;
	}

	protected void createSvgDoc() {
		// The Batik library provides an SVG specific DOM implementation.
		DOMImplementation lImpl = SVGDOMImplementation.getDOMImplementation();
		String lNS = "http://www.w3.org/2000/svg";

		// Create the DOM Document object.
		fSvgDoc = lImpl.createDocument(lNS, "svg", null);

		// Set the width and height of the SVG Document.
		Element lSvgRoot = fSvgDoc.getDocumentElement();
		lSvgRoot.setAttribute("width", AbstractShutterViewPanel.formatString(fSvgDocWidth));
		lSvgRoot.setAttribute("height", AbstractShutterViewPanel.formatString(fSvgDocHeight));
	}

	private Element createSourceElement(AbstractShutterViewPanel.SvgSourceStyle iSourceStyle) {
		// Create the shape element; the location is set to be
		// at the center of the SVG Document.
		MsaFramePoint lLocation = new MsaFramePoint(fSvgDocWidth / 2.0, fSvgDocHeight / 2.0);
		Element lElement = iSourceStyle.getShape().createElement(fSvgDoc, lLocation);

		// Set the style attribute of the shape element; changes the fill and border
		// colors for the shape.
		lElement.setAttribute("style", iSourceStyle.getStyle());

		// Store the shape on the shape element.
		lElement.setUserData("svg_shape", iSourceStyle.getShape(), null);

		// Get the shape that corresponds to the shape element.
		AbstractShutterViewPanel.SvgShape lShape = (AbstractShutterViewPanel.SvgShape) lElement.getUserData("svg_shape");

		// Scale the element; circles are scaled less than other shapes.
		if(iSourceStyle.getShape().equals(AbstractShutterViewPanel.SvgShapeProvider.CIRCLE)) {
			lShape.scaleElement(lElement, 0.8);
		} else {
			lShape.scaleElement(lElement, 0.6);
		}

		return lElement;
	}

	protected void topAlignLegend(){
		// Add an empty label; this forces the legend elements to be top-aligned.
		fGbc.weighty = 1;
		fLegendViewPanel.add(new JLabel(""), fGbc);
		fGbc.gridy++;
		fGbc.weighty = 0;
	}

}
