/*
 * Shows one planned configuration of one exposure in a window with two named panels, a full
 * shutter view and a collapsed one. configureAndDisplay copies the exposure's metadata, pointing
 * and source sets, and the configuration's drivers, fillers and conflict model, into inherited
 * fields. It then builds or refreshes the shutter panel, applies the plan's sweet-spot margin to
 * the collapsed view, and rebuilds the main panel from scratch. The window can be reconfigured for
 * another configuration, so every call replaces what the last one set.
 */
package edu.belsavel.mptui.view.shutters;

import com.google.common.base.Preconditions;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.planner.specification.SlitletSpecification;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.util.siaf.SiafEntry;

import java.awt.BorderLayout;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JPanel;

public class ConfigurationViewWindow extends AbstractConfigurationWindow {

    /**
     * Kept in a field so a later refresh of the shutter panel can pass the same context.
     */
    private MptUIContext fMptContext;
    private PlannedConfiguration fConfiguration;
    /**
     * Nothing in this class sets it, so it stays empty and is passed to the shutter panel as is.
     */
    private Optional<SiafEntry> fSiaf = Optional.empty();

    /**
     * Package-private, so only code in this package can create one of these windows.
     */
    ConfigurationViewWindow() {
        super("Configuration Viewer");
        Cosi.completeInitialization(this, ConfigurationViewWindow.class);
    }

    public PlannedConfiguration getConfiguration() {
        return fConfiguration;
    }

    /**
     * The first call builds the panel and shows the window at once. Later calls reuse the same
     * panel and redraw it in place. They pass setVisible as a callback, so the window is shown
     * from the refresh rather than here. The exposure targets are passed twice: once as exposure
     * sources and once as the sources to display.
     */
    private void loadShutterViewPanel() {
        if (fSvgPanel == null) {
            fSvgPanel = new ShutterViewPanel<>(fMptContext, fConfiguration.getShutterConfig(), fShutterConflictModel, fMetaData,
                    getPointing(), fExposureSources, fPrimarySources, fFillerSources, fContaminantSources, fExposureSources, true, true, true,
                    fSiaf);

            // Keep a reference to the collapsed panel so it can be accessed later, for instance to show/hide the expanded margins.
            fCollapsedPanel = fSvgPanel.getCollapsedView();

            setVisible(true);
        } else {
            fSvgPanel.cleanAndRefreshSvg(fMptContext, fConfiguration.getShutterConfig(), fShutterConflictModel, fMetaData, getPointing(),
                    fExposureSources, fPrimarySources, fFillerSources, fContaminantSources, fExposureSources, fSiaf,
                    () -> setVisible(true));
        }
    }

    /**
     * Only the configuration and the exposure are null-checked. They throw before any field but
     * the context is changed. iPlan is used directly.
     */
    public void configureAndDisplay(MptUIContext iMptContext, Plan iPlan, PlannedConfiguration iConfiguration, PlannedExposure iExposure) {
        fMptContext = iMptContext;

        fConfiguration = Preconditions.checkNotNull(iConfiguration);
        fExposure = Preconditions.checkNotNull(iExposure);

        fMetaData = fExposure.getMetaData();
        fPointing.set(fExposure.getPointingAndOrient());

        fExposureSources = fExposure.getTargetSet();
        fPrimarySources = fConfiguration.getDrivers();
        fFillerSources = fConfiguration.getFillers();
        // Contaminants are looked up against the plan's own catalog, the same one used below to
        // filter candidate sets.
        fContaminantSources = fExposure.getContaminants(iPlan.findCatalog());

        // The plan may have no planner specification, so it is wrapped and the margin step below
        // becomes a no-op.
        Optional<? extends PlannerSpecification<?, ?>> plannerSpecification = Optional.ofNullable(iPlan.getPlannerSpecification());

        fShutterConflictModel = iConfiguration.getShutterConflictModel();

        // Must run before the sweet-spot step, because fCollapsedPanel is only assigned inside it
        // on the first call.
        loadShutterViewPanel();

        // If the slit specification or the sweet spot comes back null, map yields empty and the
        // current margin selection is left untouched.
        plannerSpecification
                .map(PlannerSpecification::getSlitSpecification)
                .map(SlitletSpecification::getSweetSpot)
                .ifPresent(s -> fCollapsedPanel.setMarginSelection(s));

        JPanel lShuttersPanel = new JPanel(new BorderLayout());
        lShuttersPanel.add(fSvgPanel, BorderLayout.CENTER);
        lShuttersPanel.add(fShutterViewLegend, BorderLayout.EAST);

        // find the catalog of the current plan and make a source selection
        // panel that only has that catalog's contents
        JPanel catalogSelection = createSourceCatalogSelection(
                iMptContext.getCandidateSets().stream()
                        .filter(set -> set.getCatalog().equals(iPlan.findCatalog()))
                        .collect(Collectors.toList()));

        fScroll.setViewportView(catalogSelection);
        lShuttersPanel.add(fScroll, BorderLayout.SOUTH);

        JPanel lCollapsedPanel = new JPanel(new BorderLayout());
        lCollapsedPanel.add(fCollapsedPanel, BorderLayout.CENTER);
        lCollapsedPanel.add(fCollapsedShutterViewLegend, BorderLayout.EAST);

        // Clearing first keeps repeated calls from stacking old panels. revalidate and repaint are
        // needed because the children change while the window may already be showing.
        fMainPanel.removeAll();
        fMainPanel.add(lShuttersPanel, "Shutters");
        fMainPanel.add(lCollapsedPanel, "Collapsed Shutters");
        fMainPanel.revalidate();
        fMainPanel.repaint();

        setTitle(fExposure.getName());
    }
}
