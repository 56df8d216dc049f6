package edu.belsavel.aladin.controller;

import cds.tools.VOApp;
import cds.tools.VOObserver;

import edu.belsavel.aladin.AladinTool;
import edu.belsavel.aladin.AladinToolMessage;
import edu.belsavel.apt.controller.jwst.JwstVisitAdapter;
import edu.belsavel.apt.model.AladinToolOptions;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.fov.model.FovGroupModel;
import edu.belsavel.fov.model.FovModel;
import edu.belsavel.tina.undo.AnalyticsAction;
import edu.belsavel.util.OneToOneMap;
import edu.belsavel.utilities.io.JarUtils;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.event.ActionEvent;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class VOAppForAladin implements VOApp {
    
    VOApp fAladin = null;
    OneToOneMap fFovMap = null;
    AladinToolOptions fToolOptions = null;
    boolean fShownEnableShowExtentHint = false;
    AladinTool fAladinTool = null;

    /**
     * Runnable that sets a proposed target on a Fov.
     *
     */
    class SetProposedTarget implements Runnable {
        FovModel fFov;
        String fValue;
        boolean fAsXYOffset;
        boolean fCorrectForPatternOffset;

        public SetProposedTarget(FovModel iFov, String iValue, boolean iAsXYOffset, boolean iCorrectForPatternOffset) {
            fFov = iFov;
            fValue = iValue;
            fAsXYOffset = iAsXYOffset;
            fCorrectForPatternOffset = iCorrectForPatternOffset;
        }

        @Override
        public void run() {
            fFov.setProposedTarget(fValue, fAsXYOffset, fCorrectForPatternOffset);
        }
    }

    /**
     * Constructor
     * 
     * @param iAladinTool
     * @param iAladin
     *            VOApp to wrap.
     * @param iToolOptions
     */
    public VOAppForAladin(AladinTool iAladinTool, VOApp iAladin, AladinToolOptions iToolOptions) {
        fAladinTool = iAladinTool;
        fAladin = iAladin;
        fToolOptions = iToolOptions;
    }

    /**
     * Not used.
     * 
     * @param in
     *            VOTable stream to load
     * @param label
     *            Label for the VOTable.
     * @return Always null.
     */
    @Override
    public String putVOTable(InputStream in, String label) {
        return null;
    }

    /**
     * Called back by Aladin when it loads a VOTable. Imports the targets from it.
     * 
     * @param app
     *            VOApp issuing the command.
     * @param in
     *            Input stream.
     * @param label
     *            Label for the VOTable.
     * @return Always null.
     */
    @Override
    public String putVOTable(VOApp app, InputStream in, String label) {
        AladinToolMessage.debugMsg("Reading VO Table <" + label + "> from " + app);

        fAladinTool.importTargets(in);

        return null;
    }

    /**
     * Not used.
     * 
     * @param dataID
     *            ID of the VOTable
     * @return Always null.
     */
    @Override
    public InputStream getVOTable(String dataID) {
        return null;
    }

    /**
     * Not used.
     * 
     * @param in
     * @param label
     * @return Always null.
     */
    @Override
    public String putFITS(InputStream in, String label) {
        return null;
    }

    /**
     * Not used.
     * 
     * @param dataID
     *            ID of the FITS file.
     * @return Always null.
     */
    @Override
    public InputStream getFITS(String dataID) {
        return null;
    }

    // Not used.
    @Override
    public void showVOTableObject(String[] oid) {
    }

    /**
     * Not used.
     * 
     * @param oid
     *            Object ID
     */
    @Override
    public void selectVOTableObject(String[] oid) {
    }

    @Override
    public void setVisible(boolean flag) {
        // Nothing to do here.
    }

    @Override
    public void addObserver(VOObserver app, int eventMasq) {
    }

    @Override
    public String execCommand(String cmd) {
        // Only commands starting with "set" are handled. They are dropped while no visualizer is
        // available. The return value is always null.
        if (cmd.startsWith("set")) { // Our controller does not need to see anything but the set commands.
            if (fAladinTool.isVisualizerAvailable()) {
                processSetCommand(cmd);
            }
        }

        return null;
    }

    /**
     * Process a set command from Aladin, updating the target or orient of the named Fov.
     */
    void processSetCommand(String iCommand) {
        SetCommand lCommand = new SetCommand(iCommand);

        if (lCommand.fValid) {
            // Target changes are applied only when the command is complete and the base name maps
            // to a Fov. When dragging does not change the target, the value is applied as an XY
            // offset. The pattern offset correction is always requested.
            if ("Target".equals(lCommand.fPropertyName)) {
                FovModel lFov = getFovByName(getBaseFovName(lCommand.fObjectName));

                if (lCommand.fComplete && lFov != null) {
                    lFov.setProposedTarget(lCommand.fValue, !fToolOptions.getDragChangesTarget(), true);
                }

            } else if ("Roll".equals(lCommand.fPropertyName)) {
                if (lCommand.fComplete) {
                    FovModel lFov = getFovByName(getBaseFovName(lCommand.fObjectName));

                    // A sub-fov also sets the orient of its parent group
                    if (lFov != null && lFov.getParent() instanceof FovGroupModel) {
                        ((FovGroupModel)lFov.getParent()).setProposedOrient(lCommand.fValue);
                    } else if (lFov instanceof JwstVisitAdapter) {
                        ((JwstVisitAdapter)lFov).setProposedOrient(lCommand.fValue);
                    }
                    // The Fov itself always gets the orient as well, after its parent group or
                    // visit adapter.
                    if (lFov != null) {
                        lFov.setProposedOrient(lCommand.fValue);
                    } else {
                        AladinToolMessage.errorMsg("Fov " + lCommand.fObjectName + " not found while setting Orient.");
                    }

                    // The hint appears at most once per instance. Having the extent option on at
                    // the first complete Roll marks it as shown, so turning the option off later
                    // never brings it up.
                    if (fToolOptions.getShowExtentVoTables() && !fShownEnableShowExtentHint) {
                        fShownEnableShowExtentHint = true;
                    }

                    if (!fToolOptions.getShowExtentVoTables() && !fShownEnableShowExtentHint) {
                        fShownEnableShowExtentHint = true;

                        // Show the orient ranges hint dialog later on the Swing event thread.

                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                // Resource paths are absolute on the classpath.
                                String SHOW_EXTENT_INFO_TEXT = JarUtils
                                        .getStringByBufferedReader(VOAppForAladin.class.getResourceAsStream("/resources/ShowExtentInfo.html"));
                                JButton lButton = new JButton(new AbstractAction("Show Animation") {

                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        ImageIcon SHOW_EXTENT_INFO_IMAGE = new ImageIcon(VOAppForAladin.class.getResource("/resources/OrientRanges.gif"));
                                        JOptionPane.showMessageDialog(null, SHOW_EXTENT_INFO_IMAGE);
                                    }
                                });
                                AnalyticsAction.addAnalytics(lButton, AnalyticsTracker.Category.ALADIN_TOOL);

                                Box lBox = Box.createVerticalBox();
                                lBox.add(new JLabel(SHOW_EXTENT_INFO_TEXT));
                                lBox.add(lButton);

                                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.ALADIN_TOOL, "Aladin Orient Ranges Information");

                                TinaOptionPane.showMessageDialog(null, lBox, "Did you know?", JOptionPane.INFORMATION_MESSAGE, null,
                                        "AladinOrientRanges", new Action[] {});
                            }
                        });
                    }
                }
            } else if ("Status".equals(lCommand.fPropertyName)) {
            } else {
                // unrecognized commands ignored
            }
        } else {
            // invalid commands ignored
        }
    }

    FovModel getFovByName(String iFovName) {
        FovModel lFov = null;

        if (fFovMap != null) {
            // Reverse lookup in the map: names are the values, Fovs the keys. The result is null
            // when no map is set or the name is unknown.
            lFov = (FovModel)fFovMap.getKeyForValue(iFovName);
        }

        return lFov;
    }

    /**
     * Retrieve a Fov name with "[]" (sub-fov) removed from the given name.
     * 
     * @param iFovName
     * @return Base Fov name, empty sub-Fov name.
     */
    String getBaseFovName(String iFovName) {
        // The greedy match removes everything from the first '[' to the last ']', for example
        // "Fov1 [2]" becomes "Fov1" and "A[1]B[2]" becomes "A". A null name throws
        // NullPointerException.
        String lBaseName = iFovName.replaceAll("\\[.*\\]", "").trim();

        return lBaseName;
    }

    /**
     * Load an OneToOneMap mapping Fovs to Fov names.
     * 
     * @param iFovMap
     *            Map to load.
     */
    public void setFovMap(OneToOneMap iFovMap) {
        fFovMap = iFovMap;
    }
}
