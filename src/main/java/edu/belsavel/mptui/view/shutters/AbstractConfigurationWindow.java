/*
 * A frame that places a column of icon buttons beside a card-layout main panel, where each button
 * shows the card registered under its own label. Subclasses are expected to fill the model fields
 * and source sets and to create fSvgPanel. The catalog checkboxes from
 * createSourceCatalogSelection rebuild fDisplaySources from the exposure sources and every checked
 * catalog's candidates, then push all the source sets to fSvgPanel. The window-closing keys only
 * hide the frame.
 */
package edu.belsavel.mptui.view.shutters;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.tina.TinaConstants;
import edu.belsavel.tina.view.TinaDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Abstract base class for the configuration view.
 *
 */
public abstract class AbstractConfigurationWindow extends JFrame {

	// Constants
	static final String SHUTTERS = "Shutters";
	/**
	 * These strings are both the button labels and the card names, so any card added to fMainPanel
	 * must use the same string or its button shows nothing.
	 */
	static final String COLLAPSED = "Collapsed Shutters";

	// Icons
	private final static ImageIcon fShuttersIcon = new ImageIcon(ConfigurationViewWindow.class.getResource("/resources/images/ShuttersIcon.png"));
	private final static ImageIcon fCollapsedShuttersIcon = new ImageIcon(ConfigurationViewWindow.class.getResource("/resources/images/CollapsedShuttersIcon.png"));

	// Model Objects
	PlannedExposure fExposure;
	MsaShutterConflictModel fShutterConflictModel;
	ConfigurationMetaData fMetaData;

	// Sources
	CosiObject<PointingAndOrient> fPointing = new CosiObject<PointingAndOrient>();
	/**
	 * Empty immutable sets, so a union or refresh made before a subclass assigns real sets still
	 * works.
	 */
	Set<? extends Source> fExposureSources = ImmutableSet.of();
	Set<? extends Source> fPrimarySources = ImmutableSet.of();
	Set<? extends Source> fFillerSources = ImmutableSet.of();
	Set<? extends Source> fContaminantSources = ImmutableSet.of();
	/**
	 * Derived from the exposure sources plus the candidates of the checked catalogs; it is
	 * recomputed whenever a catalog checkbox changes.
	 */
	Set<? extends Source> fDisplaySources = ImmutableSet.of();

	// GUI objects
	ShutterViewPanel fSvgPanel;
	CollapsedShutterViewPanel fCollapsedPanel;
	ShutterViewLegend fShutterViewLegend = new ShutterViewLegend();
	CollapsedShutterViewLegend fCollapsedShutterViewLegend = new CollapsedShutterViewLegend();

	private final CardLayout fMainLayout = new CardLayout();
	final JPanel fRootPanel = new JPanel(new BorderLayout());
	final JPanel fMainPanel = new JPanel(fMainLayout);
	/**
	 * With two buttons in a three-row grid, each button takes one third of the column's height.
	 */
	private final JPanel fIconsPanel = new JPanel(new GridLayout(3, 1));
	final JScrollPane fScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	AbstractConfigurationWindow(String iTitle) {
		super(iTitle);

		// Create the icons panel.
		fIconsPanel.add(makeIconButton(SHUTTERS, fShuttersIcon));
		fIconsPanel.add(makeIconButton(COLLAPSED, fCollapsedShuttersIcon));

		// Setup the main panel.
		fMainPanel.setPreferredSize(new Dimension(620, 400));

		// Setup the scroll pane.
		fScroll.setPreferredSize(new Dimension(100, 100));

		// Create the root panel
		Box lMainBox = Box.createHorizontalBox();
		lMainBox.add(fIconsPanel);
		lMainBox.add(fMainPanel);
		fRootPanel.add(lMainBox, BorderLayout.CENTER);
		add(fRootPanel);
		setMinimumSize(new Dimension(950, 450));
		// Pack runs after every component is added, so the frame is sized from the preferred sizes
		// set above, but never below the 950x450 minimum.
		pack();

		// Hide this window on the window-closing keys.
		TinaDialog.registerWindowClosingKeys(this, e -> setVisible(false));
	}

	public PlannedExposure getExposure() {
		return fExposure;
	}

	private JButton makeIconButton(String text, Icon icon) {
		JButton lButton = new JButton(text, icon);
		lButton.setHorizontalTextPosition(JButton.CENTER);
		lButton.setVerticalTextPosition(JButton.BOTTOM);
		lButton.setBorder(TinaConstants.BUTTONBORDER);
		lButton.setFont(TinaConstants.BUTTONFONT);
		lButton.setPreferredSize(new Dimension(140, 140));
		// A JButton's action command defaults to its text, which is what ties each button to its
		// card name.
		lButton.addActionListener(e -> { fMainLayout.show(fMainPanel, e.getActionCommand()); });
		return lButton;
	}

	protected PointingAndOrient getPointing() {
		return fPointing.get();
	}

	JPanel createSourceCatalogSelection(Collection<SourceCatalog> candidates) {
		JPanel sourceCatalogs = new JPanel(new GridLayout(0,1));

		// Each call gets its own set, and all the checkbox listeners from that call share it as
		// the record of which catalogs are checked.
		Set<SourceCatalog> catalogs = new HashSet<>();
		for (SourceCatalog candidate : candidates) {
			JCheckBox checkbox = new JCheckBox(candidate.getName());
			checkbox.addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					catalogs.add(candidate);
				}
				else {
					catalogs.remove(candidate);
				}
				// Rebuilt from all the checked catalogs on each change rather than patched, so a
				// source shared by two catalogs stays shown when only one of them is unchecked.
				Set<Source> catalogSources = catalogs.stream()
						.flatMap(cat -> cat.getCandidates().stream())
						.collect(Collectors.toSet());
				// Sets.union returns an unmodifiable view over the two given sets, not a copy.
				this.fDisplaySources = Sets.union(this.fExposureSources, catalogSources);
				// Requires fSvgPanel to be assigned before any checkbox is toggled.
				this.fSvgPanel.refreshSources(getPointing(), this.fExposureSources, this.fPrimarySources, this.fFillerSources, this.fDisplaySources);
			});
			sourceCatalogs.add(checkbox);
		}
		return sourceCatalogs;
	}

}
