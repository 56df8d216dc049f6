package edu.belsavel.mptui.view.shutters;

import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.catalogs.SourceCatalog;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.model.MsaShutterConflictModel;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.model.ManualConfigurationModel;
import edu.belsavel.util.siaf.SiafEntry;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;

/**
 * This class manages the configuration view and edit windows, limiting how many of each can exist at a time.
 */
public class ConfigurationWindowManager {

    /**
     * Created lazily by getInstance. The window lists are static, so their state is shared however
     * many references exist.
     */
    private static ConfigurationWindowManager INSTANCE = null;

    // The two ArrayLists keep track of the windows that could be open at a given time.
    private static final ArrayList<ConfigurationViewWindow> sViewWins = new ArrayList<>();
    private static final ArrayList<ConfigurationEditWindow> sEditWins = new ArrayList<>();

    /**
     * The cap applies to each list separately, so at most 2 view windows and 2 edit windows exist
     * at once.
     */
    private static final int MAX_WINS = 2;

    /**
     * Calling this creates this object or gives you a pointer to it if it already exists.
     *
     * @return the ConfigurationWindowManager instance
     */
    public static synchronized ConfigurationWindowManager getInstance() {
        // Only instance creation is locked. The window lists are plain ArrayLists with no locking
        // of their own.
        if (INSTANCE == null) {
            INSTANCE = new ConfigurationWindowManager();
        }
        return INSTANCE;
    }

    /**
     * Attempts to get a ConfigurationViewWindow from the internal list of configuration windows and displays it, or brings it to the
     * front if it is already visible.
     *
     * @param iConfiguration tells the window which configuration is selected, provides the data for the window's title and shutter data.
     */
    public void showViewWindow(MptUIContext iContext, Plan iPlan, PlannedConfiguration iConfiguration, PlannedExposure iExposure) {

        // Get a window that was either an existing one pointing to the right config or a new or available one
        ConfigurationViewWindow lWindow = getViewWindow(iConfiguration, iExposure);

        // A null window means the limit was reached and the user has already seen the dialog.
        if (lWindow != null) {
            // If the window is already open, just bring it to the front.
            if (lWindow.isVisible()) {
                // The window already shows this configuration and exposure, so it is not
                // reconfigured.
                lWindow.requestFocus();
            } else {
                // Display the view, updating from the previous config if any.
                lWindow.configureAndDisplay(iContext, iPlan, iConfiguration, iExposure);
            }
        }
    }

    /**
     * Does nothing if the edit-window limit has been reached.
     */
    public void showEditWindow(MptUIContext iMptUiContext, Configuration.ModifiableConfiguration iConfiguration, PlannedExposure iExposure,
            PointingAndOrient iPointing, Set<? extends Source> iExposureSources, Set<? extends Source> iPrimarySources,
            Set<? extends Source> iFillerSources, Set<? extends Source> iContaminantSources, Collection<SourceCatalog> iCatalogs,
            MsaShutterConflictModel iShutterConflictModel, MsaSweetSpot iShutterConstraint, ManualConfigurationModel iConfigurationModel,
            Optional<SiafEntry> iSiaf) {

        ConfigurationEditWindow lWindow = getEditWindow();

        if (lWindow != null) {
            lWindow.configureAndDisplay(iMptUiContext, iConfiguration, iExposure, iPointing, iExposureSources, iPrimarySources,
                    iFillerSources, iContaminantSources, iCatalogs, iShutterConflictModel, iShutterConstraint, iConfigurationModel, iSiaf);
        }
    }

    /**
     * Tries to get a ConfigurationViewWindow from the internal list of windows to display the selected configuration and exposure.
     *
     * @param iConfiguration is used to determine which window to get
     * @return a ConfigurationViewWindow object or null if the user is at the limit of how many windows they can open
     */
    private ConfigurationViewWindow getViewWindow(PlannedConfiguration iConfiguration, PlannedExposure iExposure) {

        if (sViewWins.isEmpty()) {
            // If none are open, open one.
            ConfigurationViewWindow lViewWin = new ConfigurationViewWindow();
            sViewWins.add(lViewWin);
            return lViewWin;
        } else {
            // See if one of the open windows is currently referencing the right dataset
            for (ConfigurationViewWindow lViewWin : sViewWins) {
                // This assumes every listed window has been configured, because getConfiguration
                // returns null until configureAndDisplay runs. A match may be hidden, and
                // showViewWindow then reconfigures it with the same data.
                if (lViewWin.getConfiguration().equals(iConfiguration) && (lViewWin.getExposure().equals(iExposure))) {
                    return lViewWin;
                }
            }

            //now see is there are any windows that are not visible. If there are, just update it.
            for (ConfigurationViewWindow lViewWin : sViewWins) {
                // A hidden window is recycled for a different dataset. Windows are never removed
                // from the list, so closing one only makes it available again.
                if (!lViewWin.isVisible()) {
                    return lViewWin;
                }
            }

            // If none of them were referencing the right dataset, add one. (But not when they've reached the limit for the number of windows
            // they can open.)
            if (sViewWins.size() < MAX_WINS) {
                ConfigurationViewWindow lViewWin = new ConfigurationViewWindow();
                sViewWins.add(lViewWin);
                return lViewWin;
            } else {
                // This is reached only when MAX_WINS windows are all visible and none shows the
                // requested configuration and exposure.
                TinaOptionPane.showMessageDialog(null, String.format(
                        "There is currently a limit of %s configuration views.\n" + "Please close one before opening another.", MAX_WINS));
                return null;
            }
        }
    }

    /**
     * Edit windows are never matched to data. Any hidden one is reused, or else a new one is
     * created up to MAX_WINS.
     */
    private ConfigurationEditWindow getEditWindow() {

        if (sEditWins.isEmpty()) {
            // If none are open, open one.
            ConfigurationEditWindow lEditWin = new ConfigurationEditWindow();
            sEditWins.add(lEditWin);
            return lEditWin;
        } else {

            //now see is there are any windows that are not visible. If there are, just update it.
            for (ConfigurationEditWindow lEditWin : sEditWins) {
                if (!lEditWin.isVisible()) {
                    return lEditWin;
                }
            }

            if (sEditWins.size() < MAX_WINS) {
                ConfigurationEditWindow lEditWin = new ConfigurationEditWindow();
                sEditWins.add(lEditWin);
                return lEditWin;
            } else {
                TinaOptionPane.showMessageDialog(null, String.format(
                        "There is currently a limit of %s configuration views.\n" + "Please close one before opening another.", MAX_WINS));
                return null;
            }
        }
    }

}
