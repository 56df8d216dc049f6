/*
 * Provides the window in which a configuration's shutters are edited by hand. configureAndDisplay
 * copies the exposure, the conflict model and the source sets into fields it shares with
 * AbstractConfigurationWindow. It creates the ShutterEditPanel on the first call and refreshes
 * that same panel on later calls. It then rebuilds the two layouts of the main panel: the shutter
 * map with the model form, legend and catalog selection, and the collapsed view with its legend.
 */
package edu.belsavel.mptui.view.shutters;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.ManualConfigurationModel;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.util.siaf.SiafEntry;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import javax.swing.JPanel;

/**
 * A window in which a configuration's shutters are opened and closed by hand (see
 * {@link ShutterEditPanel}), under the form of the manual configuration's model.
 */
public class ConfigurationEditWindow extends AbstractConfigurationWindow {

    /**
     * Created by the first configureAndDisplay and reused after that; it is also stored as
     * fSvgPanel.
     */
    private ShutterEditPanel fEditPanel = null;

    ConfigurationEditWindow() {
        super("Configuration Editor");
        Cosi.completeInitialization(this, ConfigurationEditWindow.class);
    }

    /** Shows the configuration for editing, reusing the window's panel when it has one. */
    public void configureAndDisplay(MptUIContext iContext, Configuration.ModifiableConfiguration iConfiguration,
            PlannedExposure iExposure, PointingAndOrient iPointing, Set<? extends Source> iExposureSources,
            Set<? extends Source> iPrimarySources, Set<? extends Source> iFillerSources,
            Set<? extends Source> iContaminantSources, Collection<SourceCatalog> iCatalogs,
            MsaShutterConflictModel iShutterConflictModel, MsaSweetSpot iShutterConstraint,
            ManualConfigurationModel iConfigurationModel, Optional<SiafEntry> iSiaf) {
        fExposure = iExposure;
        fShutterConflictModel = iShutterConflictModel;
        // Without an exposure there is no metadata, and the panel is given null.
        fMetaData = (iExposure == null) ? null : iExposure.getMetaData();
        fPointing.set(iPointing);
        fExposureSources = iExposureSources;
        fPrimarySources = iPrimarySources;
        fFillerSources = iFillerSources;
        fContaminantSources = iContaminantSources;
        // The exposure sources also serve as the sources displayed.
        fDisplaySources = iExposureSources;

        if (fEditPanel == null) {
            fEditPanel = new ShutterEditPanel(iContext, iConfiguration, iShutterConflictModel, fMetaData, iPointing,
                    iExposureSources, iPrimarySources, iFillerSources, iContaminantSources, iExposureSources, true, true, true,
                    iSiaf);
            fSvgPanel = fEditPanel;
            fCollapsedPanel = fEditPanel.getCollapsedView();
            // On the first call the window is shown at once; on later calls it is shown by the
            // callback passed to the refresh.
            setVisible(true);
        } else {
            fEditPanel.cleanAndRefreshSvg(iContext, iConfiguration, iShutterConflictModel, fMetaData, iPointing,
                    iExposureSources, iPrimarySources, iFillerSources, iContaminantSources, iExposureSources, iSiaf,
                    () -> setVisible(true));
        }

        // Both layouts are built again on each call; adding the existing edit panel and collapsed
        // view to them takes those components out of their previous Swing parents.
        JPanel lShuttersPanel = new JPanel(new BorderLayout());
        if (iConfigurationModel != null) {
            lShuttersPanel.add(FormFactory.getForm(iConfigurationModel, null), BorderLayout.NORTH);
        }
        lShuttersPanel.add(fEditPanel, BorderLayout.CENTER);
        lShuttersPanel.add(fShutterViewLegend, BorderLayout.EAST);
        fScroll.setViewportView(createSourceCatalogSelection(new ArrayList<>(iCatalogs)));
        lShuttersPanel.add(fScroll, BorderLayout.SOUTH);

        JPanel lCollapsedPanel = new JPanel(new BorderLayout());
        lCollapsedPanel.add(fCollapsedPanel, BorderLayout.CENTER);
        lCollapsedPanel.add(fCollapsedShutterViewLegend, BorderLayout.EAST);

        // The old layouts are removed before the new ones are added under the SHUTTERS and
        // COLLAPSED names.
        fMainPanel.removeAll();
        fMainPanel.add(lShuttersPanel, SHUTTERS);
        fMainPanel.add(lCollapsedPanel, COLLAPSED);
        // iConfiguration must not be null, since its name becomes the window title.
        setTitle(iConfiguration.getName());
    }
}
