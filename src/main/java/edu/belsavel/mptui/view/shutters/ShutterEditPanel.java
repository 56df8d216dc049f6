/*
 * Extends the shutter view so a modifiable configuration can be edited by clicking and with
 * buttons. A click on a quadrant toggles that shutter between open and closed. An alt-click
 * toggles every eligible shutter in the clicked shutter's dispersion column. Buttons import a CSV
 * configuration, open all, or close all. Each edit follows the same order: it writes the new
 * states into the shutter configuration first, then does the drawing inside makeChange, then sets
 * the status label. fEditable gates click edits, and setEditable also enables or disables the
 * three buttons.
 */
package edu.belsavel.mptui.view.shutters;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.Quadrant;
import edu.belsavel.jwst.prd.msa.MsaDimensions;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ConfigurationMetaData;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.undo.AnalyticsAction;
import edu.belsavel.util.siaf.SiafEntry;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.apache.batik.dom.events.DOMMouseEvent;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGLocatable;

public class ShutterEditPanel extends ShutterViewPanel<Configuration.ModifiableConfiguration> {

    /**
     * Checked on every quadrant click. The buttons are gated separately through setEnabled.
     */
    private boolean fEditable = true;

    // Button for importing a csv file of shutters and shutter states
    private final JButton fImportCsvButton = AnalyticsAction.addAnalytics(new JButton(new AbstractAction("Import CSV") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only an approved choice goes on to the import. Cancelling leaves the configuration
            // unchanged.
            int lResult = TinaFileChooser.showOpenDialog(new FileExtensionFilter[]{}, "Import MPT Configuration(s)");
            if (lResult == JFileChooser.APPROVE_OPTION) {
                File lFile = TinaFileChooser.getSelectedFile();
                try {
                    // The shutters read from the file replace the current ones, followed by a full
                    // redraw. Only IOException is caught; it is logged and reported in a dialog,
                    // and the configuration stays unchanged.
                    Configuration.ModifiableConfiguration lConfig = ConfigurationIO.importConfiguration(lFile, MsaInstrumentModel.getInstance());
                    getShutterConfiguration().setShutters(lConfig);
                    cleanAndRefreshSvg(getShutterConfiguration());
                } catch (IOException ex) {
                    MessageLogger.getInstance().writeError(this, "Error reading csv file.", false, ex);
                    TinaOptionPane.showMessageDialog(null, "Failed importing configuration from " + lFile);
                }
            }
        }
    }), AnalyticsTracker.Category.FE);

    private final JButton fCloseAllShuttersButton = AnalyticsAction.addAnalytics(new JButton(new AbstractAction("Close all") {
        @Override public void actionPerformed(ActionEvent e) {
            closeAllShutters();
        }
    }), AnalyticsTracker.Category.FE);

    private final JButton fOpenAllShuttersButton = AnalyticsAction.addAnalytics(new JButton(new AbstractAction("Open all") {
        @Override public void actionPerformed(ActionEvent e) {
            openAllShutters();
        }
    }), AnalyticsTracker.Category.FE);

    public ShutterEditPanel(MptUIContext iContext,
                            Configuration.ModifiableConfiguration iShutterConfiguration,
                            MsaShutterConflictModel iShutterConflictModel,
                            ConfigurationMetaData iExposureMetaData,
                            PointingAndOrient iPointing,
                            Set<? extends Source> iExposureSources,
                            Set<? extends Source> iPrimarySources,
                            Set<? extends Source> iFillerSources,
                            Set<? extends Source> iContaminantSources,
                            Set<? extends Source> iDisplaySources,
                            boolean iHasCollapsedView,
                            boolean iShowControls,
                            boolean iShowMasks,
                            Optional<SiafEntry> iSiaf) {

        super(iContext,
                iShutterConfiguration,
                iShutterConflictModel,
                iExposureMetaData,
                iPointing,
                iExposureSources,
                iPrimarySources,
                iFillerSources,
                iContaminantSources,
                iDisplaySources,
                iHasCollapsedView,
                iShowControls,
                iShowMasks,
                iSiaf
        );

        // Sets the configuration again, right after passing the same object to the superclass
        // constructor.
        setShutterConfiguration(iShutterConfiguration);

        // Without controls the buttons are never added. setEditable still toggles them, with no
        // visible effect.
        if (iShowControls) {
            fControls.add(fImportCsvButton);
            fControls.add(fOpenAllShuttersButton);
            fControls.add(fCloseAllShuttersButton);
        }

        Cosi.completeInitialization(this, ShutterEditPanel.class);
    }

    public void setEditable(boolean iEditable) {
        fImportCsvButton.setEnabled(iEditable);
        fOpenAllShuttersButton.setEnabled(iEditable);
        fCloseAllShuttersButton.setEnabled(iEditable);
        fEditable = iEditable;
    }

    /**
     * Each quadrant element gets a "customclick" listener in the bubbling phase. The listener
     * carries the quadrant id, so a click can be mapped to a shutter inside that quadrant.
     */
    @Override
    Element createQuadElement(Quadrant iId, double iOffsetX, double iOffsetY, double iWidth, double iHeight, double iOrientation) {
        Element lQuad = super.createQuadElement(iId, iOffsetX, iOffsetY, iWidth, iHeight, iOrientation);
        EventTarget et = (EventTarget) lQuad;
        et.addEventListener("customclick", evt -> handleMouseClickForQuads(evt, iId), false);
        return lQuad;
    }

    /**
     * Synchronized, so clicks on this panel are handled one at a time. Clicks are ignored when
     * editing is off, when the point maps to no shutter, or when the shutter is in any state other
     * than OPEN or CLOSED.
     */
    private synchronized void handleMouseClickForQuads(Event evt, Quadrant iId) {
        DOMMouseEvent lMouseEvent = (DOMMouseEvent) evt;
        MsaLocation lLocation = getShutterInfo(lMouseEvent, (SVGLocatable) evt.getTarget(), iId);
        if (fEditable && (lLocation != MsaLocation.INVALID_LOCATION)) {
            // can only do something if the shutter is open or closed
            ShutterState lShutterState = getShutterConfiguration().getShutterState(lLocation);
            if ((lShutterState != ShutterState.OPEN) && (lShutterState != ShutterState.CLOSED)) {
                return;
            }
            // The target state is fixed from the clicked shutter. Each row is then checked against
            // that one target, not toggled on its own.
            if (lMouseEvent.getAltKey()) {
                // we need to determine opposite shutter state in advance, many verifications ...
                ShutterState lNewState;
                if ((lShutterState == ShutterState.OPEN) && (lShutterState.canTransitionTo(ShutterState.CLOSED))) {
                    lNewState = ShutterState.CLOSED;
                } else if ((lShutterState == ShutterState.CLOSED) && (lShutterState.canTransitionTo(ShutterState.OPEN))) {
                    lNewState = ShutterState.OPEN;
                } else {
                    return;
                }
                List<MsaLocation> locs = new ArrayList<>();
                // Walks rows 1 through the MSA's row count at the clicked dispersion coordinate.
                // It keeps valid locations that are not yet in the target state and may move to
                // it. Example: alt-clicking an OPEN shutter makes the target CLOSED, so every
                // valid shutter in that column that is not closed and may close is collected.
                for (int row = 1; row <= MsaDimensions.getMaxRows(); ++row) {
                    MsaLocation loc = MsaLocation.getLocation(lLocation.dispersion(), row);
                    ShutterState lState = getShutterConfiguration().getShutterState(loc);
                    if (loc.isValid() && (lState != lNewState) && (lState.canTransitionTo(lNewState))) {
                        locs.add(loc);
                    }
                }
                // Passes the clicked shutter's current state, because toggleShutterStates picks
                // open or close from the current state, not from the target.
                toggleShutterStates(locs, lShutterState);
            } else {
                toggleShutterState(lLocation, lShutterState);
            }
        }
    }

    /**
     * A closed shutter opens and an open one closes, each only if its transition is allowed. Any
     * other state does nothing.
     */
    private void toggleShutterState(MsaLocation iLocation, ShutterState iShutterState) {
        if (iShutterState == ShutterState.CLOSED && iShutterState.canTransitionTo(ShutterState.OPEN)) {
            openShutter(iLocation);
        } else if (iShutterState == ShutterState.OPEN && iShutterState.canTransitionTo(ShutterState.CLOSED)) {
            closeShutter(iLocation);
        }
    }

    /**
     * Alt-click opens pass true for mask creation, unlike open-all.
     */
    private void toggleShutterStates(List<MsaLocation> iLocations, ShutterState iShutterState) {
        if (iShutterState == ShutterState.CLOSED && iShutterState.canTransitionTo(ShutterState.OPEN)) {
            openShutters(iLocations, true);
        } else if (iShutterState == ShutterState.OPEN && iShutterState.canTransitionTo(ShutterState.CLOSED)) {
            closeShutters(iLocations);
        }
    }

    /**
     * The model is updated before makeChange runs the drawing work. The collapsed view only exists
     * when one was requested, so it is null-checked.
     */
    private void openShutter(MsaLocation iLocation) {
        getShutterConfiguration().setShutterState(iLocation, ShutterState.OPEN);
        makeChange(() -> {
            createShutter(iLocation, true);
            addConflicts(iLocation);
            if (fCollapsedView != null) {
                fCollapsedView.updateScalesAfterZoom();
            }
        });

        fStatusLabel.setText("Opened shutter " + iLocation.toString());
    }

    private void closeShutter(MsaLocation iLocation) {
        getShutterConfiguration().setShutterState(iLocation, ShutterState.CLOSED);
        makeChange(() -> {
            removeShutter(iLocation);
            removeConflicts(iLocation);
            if (fCollapsedView != null) {
                fCollapsedView.updateScalesAfterZoom();
            }
        });

        fStatusLabel.setText("Closed shutter " + iLocation.toString());
    }

    /**
     * iCreateMask is passed to createShutter for every location. An empty list still runs
     * makeChange and sets the label.
     */
    private void openShutters(List<MsaLocation> iLocations, boolean iCreateMask) {
        iLocations.forEach(loc -> getShutterConfiguration().setShutterState(loc, ShutterState.OPEN));
        makeChange(() -> {
            iLocations.forEach(loc -> {
                createShutter(loc, iCreateMask);
                addConflicts(loc);
            });
            if (fCollapsedView != null) {
                fCollapsedView.updateScalesAfterZoom();
            }
        });

        // The label uses the list's toString, so it shows every location in brackets.
        fStatusLabel.setText("Opened shutters " + iLocations.toString());
    }

    private void closeShutters(List<MsaLocation> iLocations) {
        iLocations.forEach(loc -> getShutterConfiguration().setShutterState(loc, ShutterState.CLOSED));
        makeChange(() -> {
            iLocations.forEach(loc -> {
                removeShutter(loc);
                removeConflicts(loc);
            });
            if (fCollapsedView != null) {
                fCollapsedView.updateScalesAfterZoom();
            }
        });

        fStatusLabel.setText("Closed shutters " + iLocations.toString());
    }

    /**
     * Scans every MSA location for shutters that are CLOSED and allowed to open, then opens them
     * without masks. The per-list label set inside openShutters is replaced straight away by this
     * shorter one.
     */
    private void openAllShutters() {
        List<MsaLocation> locs = MsaLocation.getUniverseStream()
                .filter(location -> getShutterConfiguration().getShutterState(location) == ShutterState.CLOSED)
                .filter(location -> getShutterConfiguration().getShutterState(location).canTransitionTo(ShutterState.OPEN))
                .collect(Collectors.toList());
        openShutters(locs, false);

        fStatusLabel.setText("Opened all shutters");
    }

    /**
     * Unlike the single and column closes, nothing is removed shutter by shutter. Once the states
     * are written, the collapsed view is fully redrawn and the open and masked groups are cleared
     * in one step.
     */
    private void closeAllShutters() {
        List<MsaLocation> locs = MsaLocation.getUniverseStream()
                .filter(location -> getShutterConfiguration().getShutterState(location) == ShutterState.OPEN)
                .filter(location -> getShutterConfiguration().getShutterState(location).canTransitionTo(ShutterState.CLOSED))
                .collect(Collectors.toList());
        locs.forEach(loc -> getShutterConfiguration().setShutterState(loc, ShutterState.CLOSED));
        makeChange(() -> {
            if (fCollapsedView != null) {
                fCollapsedView.cleanAndRefreshSvg();
            }

            // This has to remove the shutters in masked groups if there is a stuck closed conflict in the masked part of a
            // shutter.
            clearShutterOpenGroup();
            clearMaskedGroup();
        });

        fStatusLabel.setText("Closed all shutters");
    }
}
