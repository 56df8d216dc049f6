/*
 * Runs schedulability computations for the visits behind the current selection and keeps each
 * visit's results as that visit's tool data. getSelectedVisits turns fContext's elements into
 * visits. showSelectedVisits loads or builds each visit's data through getVisitData and hands the
 * list to the visits-data object the tree view was built on. A computation runs on one daemon
 * thread at a time: runVisits gets link sets and input diagnostics from the ManagerEngine,
 * computes each run-set group, and storeResults writes windows and diagnostics back onto the
 * visits, after which the UI refresh is posted to the Swing thread.
 */
package edu.belsavel.visitplanner;

import edu.belsavel.apt.model.toolinterfaces.SpikeExportHelper;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.schedulability.model.StSchedulabilityVisitResults;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.schedulability.model.StVisitData;
import edu.belsavel.schedulability.model.StVisitDataList;
import edu.belsavel.schedulability.view.StSchedulabilityTreeView;
import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.Statusable;
import edu.belsavel.tina.controller.TinaContextListener;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;
import edu.belsavel.utilities.view.TinaOptionPane;
import edu.belsavel.visitplanner.engine.ManagerEngine;
import edu.belsavel.visitplanner.engine.VpEngineException;
import edu.belsavel.visitplanner.model.StSchedulabilityProposalResults;
import edu.belsavel.visitplanner.model.StSchedulabilityResults;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The Visit Planner: computes when the selected visits can be scheduled, through the engine of
 * their kind, and shows their windows, constraints and diagnostics as a tree. Results are kept
 * with each visit (saved with the proposal) and read back when the visit is shown again.
 */
public class VpTool extends AbstractTinaToolController implements TinaContextListener, Statusable {
    static {
        // Runs once at class load, before any visit's tool data is read, so that data stored under
        // VpVisitData.XMLNAME is bound to VpVisitData, the type getVisitData's instanceof check
        // looks for.
        JdomBindingFactory.addJdomBinding(VpVisitData.XMLNAME, VpVisitData.class);
    }

    /** Recomputes the selected visits' schedulability, up to date or not. */
    public final Action fForceUpdate = new AbstractAction("Update Display") {
        @Override
        public void actionPerformed(ActionEvent iEvent) {
            forceRunSelectedVisits();
        }
    };

    /**
     * Same path as fForceUpdate but with iExpandOnly true, which reaches the engine as
     * computeVisitSchedulingWindows' iExpandToOrbit; offered only in the tool menu, not as a
     * button.
     */
    private final Action fExpand = new AbstractAction("Expand Observations") {
        @Override
        public void actionPerformed(ActionEvent iEvent) {
            runVisitsInBackground(getSelectedVisits(), true);
        }
    };

    private final ManagerEngine fEngine = new ManagerEngine();
    private final VpVisitsDataManager fVisitsDataManager = new VpVisitsDataManager();
    /**
     * Built on the same data manager, so registered output diagnostics refer to the visits data
     * this tool caches.
     */
    private final VpDiagnosticsManager fDiagnosticsManager = new VpDiagnosticsManager(fVisitsDataManager);
    /**
     * Exactly three slots the engine may fill; getToolMenus always returns all three and
     * updateEngineItems hides those left without an action.
     */
    private final JMenuItem[] fEngineItems = {new JMenuItem(), new JMenuItem(), new JMenuItem()};
    /**
     * Replaced by each getNewView call; every view is built on the same shared visits-data object.
     */
    private StSchedulabilityTreeView fView;
    private final JLabel fStatus = new JLabel();
    /**
     * Volatile because it is written by the thread that starts a run and read by isRunning from
     * any thread; it holds the most recently started run.
     */
    private volatile Thread fRun;

    public VpTool() {
        fToolName = "Visit Planner";
        fToolShortName = "Visit Planner";
        fToolTipText = "Computes and shows when the selected visits can be scheduled";
    }

    @Override
    public Icon getToolIcon() {
        return null;
    }

    @Override
    public boolean isDocumentTypeSupported(List<String> iDocumentTypes) {
        // Both conditions are needed: one of the three observatory types and the "Approved
        // document" type, e.g. an HST list without "Approved document" is rejected.
        return (iDocumentTypes.contains(String.valueOf(TinaDocument.ObservatoryName.HST))
                || iDocumentTypes.contains(String.valueOf(TinaDocument.ObservatoryName.JWST))
                || iDocumentTypes.contains(String.valueOf(TinaDocument.ObservatoryName.ROMAN)))
                && iDocumentTypes.contains("Approved document");
    }

    @Override
    public JComponent getNewView(int iLocation) {
        JPanel lPanel = new JPanel(new BorderLayout());
        fView = new StSchedulabilityTreeView(fVisitsDataManager.getVisitsData());
        fView.setListener(new VpSchedulabilityTreeViewListener(fVisitsDataManager, this));
        JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lButtons.add(new JButton(fForceUpdate));
        lButtons.add(fStatus);
        lPanel.add(lButtons, BorderLayout.NORTH);
        lPanel.add(fView, BorderLayout.CENTER);
        // Fills the shared data now so a new view shows the current selection before the first
        // context change.
        showSelectedVisits();
        return lPanel;
    }

    /** The tree view (null until the view is made). */
    public StSchedulabilityTreeView getView() {
        return fView;
    }

    @Override
    public JComponent[] getToolMenus() {
        JMenuItem lExportCasm = new JMenuItem(new AbstractAction("Export CASM Files...") {
            @Override
            public void actionPerformed(ActionEvent iEvent) {
                // Nothing is exported when the dialog is cancelled.
                if (TinaFileChooser.showSaveDialog(null, "Export CASM Files to Folder") == javax.swing.JFileChooser.APPROVE_OPTION) {
                    exportCasmFiles(TinaFileChooser.getSelectedFile());
                }
            }
        });
        JMenu lLinks = new JMenu("Generate Links.af");
        // One item per output kind, labelled "By " plus the lowercased constant name; a null
        // result from generateLinksAf is reported as success.
        for (SpikeExportHelper.Links_Af_Output lOutput : SpikeExportHelper.Links_Af_Output.values()) {
            lLinks.add(new JMenuItem(new AbstractAction("By " + lOutput.name().toLowerCase()) {
                @Override
                public void actionPerformed(ActionEvent iEvent) {
                    String lMessage = generateLinksAf(lOutput);
                    TinaOptionPane.showMessageDialog(null, lMessage == null ? "Links.af written." : lMessage, "Links.af",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }));
        }
        // Rebuilt each time the menus are asked for, so the engine items match the current
        // selection.
        updateEngineItems();
        return new JComponent[] {new JMenuItem(fForceUpdate), new JMenuItem(fExpand), lExportCasm, lLinks,
                fEngineItems[0], fEngineItems[1], fEngineItems[2]};
    }

    /** Lets the engine of the selected visits fill its menu items; unused items are hidden. */
    private void updateEngineItems() {
        // Clearing first keeps an action from a previous selection from surviving when the engine
        // sets nothing this time.
        for (JMenuItem lItem : fEngineItems) {
            lItem.setAction(null);
            lItem.setVisible(false);
        }
        try {
            // A failure is only printed; any item the engine set before failing still shows.
            fEngine.setupEngineToolItems(getSelectedVisits(), fEngineItems, this, fContext);
        } catch (VpEngineException lException) {
            lException.printStackTrace();
        }
        for (JMenuItem lItem : fEngineItems) {
            lItem.setVisible(lItem.getAction() != null);
        }
    }

    @Override
    public void contextChanged(Set<TinaDocumentElement> iRemoved, Set<TinaDocumentElement> iAdded) {
        // Data is refreshed before the engine items, which depend on the same selection.
        showSelectedVisits();
        updateEngineItems();
    }

    /** The visits of the selected elements (a visit, the visits below or above an element). */
    public List<VpVisit> getSelectedVisits() {
        // Without a context the list is empty, which makes runVisitsInBackground return at once.
        if (fContext == null) {
            return new ArrayList<>();
        }
        // The LinkedHashSet drops a visit reached through two selected elements while keeping
        // first-seen order.
        return new ArrayList<>(new LinkedHashSet<>(fVisitsDataManager.getVisitsFromDocumentElements(fContext.getCurrentDocumentElements())));
    }

    /** Shows the selected visits with their cached data, reading data saved with the visit first. */
    public void showSelectedVisits() {
        // A fresh list replaces the shown one each time; getVisitData creates and caches data for
        // visits not yet seen.
        StVisitDataList lData = new StVisitDataList();
        for (VpVisit lVisit : getSelectedVisits()) {
            lData.add(getVisitData(lVisit));
        }
        fVisitsDataManager.getVisitsData().setVisitData(lData);
    }

    /** Shows what is still to be done on the current document (after a run, when its engine is up). */
    private void showStatus() {
        // With no context or no current document the label is cleared.
        StatusIssue lIssue = fContext == null || fContext.getCurrentDocument() == null ? null : getStatusIssue(fContext.getCurrentDocument());
        fStatus.setText(lIssue == null ? "" : lIssue.getShortMessage());
        fStatus.setToolTipText(lIssue == null ? null : lIssue.getLongMessage());
    }

    /** What the engine of the document's visits still needs done before submission (e.g. Smart Accounting), or null. */
    @Override
    public StatusIssue getStatusIssue(TinaDocument iDocument) {
        // Loading every visit's data first lets the engine see cached or saved results, even for
        // visits never shown.
        List<VpVisit> lVisits = fVisitsDataManager.getVisitsFromDocumentElements(List.of(iDocument));
        for (VpVisit lVisit : lVisits) {
            getVisitData(lVisit);
        }
        return fEngine.isDocumentReadyForSubmission(iDocument, lVisits, fVisitsDataManager);
    }

    /**
     * Synchronized because both the run thread and the Swing thread call it, and the
     * check-then-cache must not create two data objects for one visit. The lookup order is cached
     * data, then saved tool data initialized from the visit, then a new empty VpVisitData. If
     * initializeFromDom throws, the saved data is dropped and a new one is used.
     */
    private synchronized StVisitData getVisitData(VpVisit iVisit) {
        StVisitData lData = fVisitsDataManager.getDataForVisit(iVisit);
        if (lData == null) {
            VpVisitData lNewData = null;
            if (iVisit.getToolData(VpVisitData.XMLNAME) instanceof VpVisitData lSaved) {
                try {
                    lSaved.initializeFromDom(iVisit);
                    lNewData = lSaved;
                } catch (Exception lException) {
                    lException.printStackTrace();
                }
            }
            lData = lNewData != null ? lNewData : new VpVisitData(iVisit);
            fVisitsDataManager.cacheVisitData(lData);
        }
        return lData;
    }

    /** Recomputes the selected visits in the background. */
    public void forceRunSelectedVisits() {
        runVisitsInBackground(getSelectedVisits(), false);
    }

    /** True while a computation runs. */
    public boolean isRunning() {
        // A local copy keeps the null check and isAlive on the same thread object.
        Thread lRun = fRun;
        return lRun != null && lRun.isAlive();
    }

    private void runVisitsInBackground(List<VpVisit> iVisits, boolean iExpandOnly) {
        // A request made while a run is alive is dropped, not queued.
        if (iVisits.isEmpty() || isRunning()) {
            return;
        }
        Thread lRun = new Thread(() -> runVisits(iVisits, iExpandOnly), "Visit Planner");
        // Daemon, so an unfinished computation does not keep the program alive.
        lRun.setDaemon(true);
        fRun = lRun;
        lRun.start();
    }

    /**
     * Computes the visits link set by link set (with every visit linked to them), and stores each
     * visit's results with it.
     */
    void runVisits(List<VpVisit> iVisits, boolean iExpandOnly) {
        List<List<VpVisit>> lLinkSets;
        try {
            // Link sets and validation come first; on failure no visit is computed.
            lLinkSets = fEngine.getLinkSets(iVisits);
            Diagnostic[][] lProblems = fEngine.validate(iVisits);
            // lProblems is parallel to iVisits: lProblems[i] belongs to iVisits.get(i), and it
            // replaces that visit's earlier input diagnostics.
            for (int i = 0; i < iVisits.size(); i++) {
                StVisitData lData = getVisitData(iVisits.get(i));
                lData.clearInputDiagnostics();
                lData.addInputDiagnostics(lProblems[i]);
            }
        } catch (VpEngineException lException) {
            lException.printStackTrace();
            // UI work goes to the Swing thread because runVisits runs on the background thread.
            SwingUtilities.invokeLater(() -> {
                TinaOptionPane.showMessageDialog(null, "Could not compute the visits: " + lException.getMessage(), "Visit Planner",
                        JOptionPane.ERROR_MESSAGE);
                showSelectedVisits();
                showStatus();
            });
            return;
        }
        // Link sets are stored before any computation.
        fVisitsDataManager.setLinkSets(lLinkSets);
        // Each group from groupByRunSet is computed in one engine call.
        for (List<VpVisit> lLinkSet : fEngine.groupByRunSet(lLinkSets)) {
            for (VpVisit lVisit : lLinkSet) {
                // Old output diagnostics are dropped and the visit is marked as updating before
                // its new results exist.
                fDiagnosticsManager.unregisterOutputDiagnostics(getVisitData(lVisit).getVisit());
                getVisitData(lVisit).setUpdating();
            }
            // The copy into a List<StVisit> compiles because VpVisit is an StVisit.
            List<StVisit> lVisits = new ArrayList<>(lLinkSet);
            // Called with null start and end dates, and with iReadOnly and iSearchFilePath false.
            StSchedulabilityResults lResults = fEngine.computeVisitSchedulingWindows(lVisits, null, null, iExpandOnly, false, false);
            storeResults(lLinkSet, lResults);
        }
        SwingUtilities.invokeLater(() -> {
            showSelectedVisits();
            showStatus();
        });
    }

    private void storeResults(List<VpVisit> iLinkSet, StSchedulabilityResults iResults) {
        // Results-level diagnostics, plus every proposal's diagnostics added below, are given to
        // every visit in the link set.
        List<Diagnostic> lGlobal = new ArrayList<>(Arrays.asList(iResults.getDiagnostics()));
        Set<StVisit> lDone = new LinkedHashSet<>();
        for (StSchedulabilityProposalResults lProposal : iResults.getProposalsResults()) {
            lGlobal.addAll(Arrays.asList(lProposal.getDiagnostics()));
            for (StSchedulabilityVisitResults lVisitResults : lProposal.getVisitsResults()) {
                VpVisit lVisit = (VpVisit) lVisitResults.getVisit();
                VpVisitData lData = (VpVisitData) getVisitData(lVisit);
                try {
                    lData.setEngineVersion(fEngine.getVersion(lVisit));
                    // Both the engine version and the data version are set to the engine's version
                    // for that visit.
                    lData.setVersion(fEngine.getVersion(lVisit));
                } catch (VpEngineException lException) {
                    lException.printStackTrace();
                }
                // When windows exist, the whole visit result is stored. Otherwise windows are
                // cleared, the visit's own diagnostics become output diagnostics, and its
                // ancillary data is emptied.
                if (lVisitResults.getSchedulingWindows() != null) {
                    lData.setSchedulingWindows(lVisitResults);
                } else {
                    lData.setSchedulingWindows(null);
                    lData.addOutputDiagnostics(lVisitResults.getDiagnostics());
                    lData.setAncillaryData(new StSchedulabilityAncillaryData[0]);
                }
                lDone.add(lVisit);
            }
        }
        // A visit of the link set with no result gets null windows. For example, with link set A,
        // B and results only for A, B's windows are cleared and both A and B get the global
        // diagnostics.
        for (VpVisit lVisit : iLinkSet) {
            VpVisitData lData = (VpVisitData) getVisitData(lVisit);
            if (!lDone.contains(lVisit)) {
                lData.setSchedulingWindows(null);
            }
            lData.addOutputDiagnostics(lGlobal.toArray(new Diagnostic[0]));
            // Storing the data as tool data under XMLNAME is what lets getVisitData read it back
            // later.
            lVisit.putToolData(VpVisitData.XMLNAME, lData);
            fDiagnosticsManager.registerOutputDiagnostics(lVisit);
        }
    }

    /** Writes the CASM input files of the selected HST visits into the folder. */
    public void exportCasmFiles(File iDirectory) {
        List<SpikeVisit> lVisits = new ArrayList<>();
        // Only SpikeVisit instances are exported; other visits are skipped, and an empty list is
        // still passed to the engine.
        for (VpVisit lVisit : getSelectedVisits()) {
            if (lVisit instanceof SpikeVisit lSpikeVisit) {
                lVisits.add(lSpikeVisit);
            }
        }
        try {
            fEngine.createExportFiles(iDirectory, lVisits);
        } catch (Exception lException) {
            // Any failure is shown in a dialog rather than thrown.
            TinaOptionPane.showMessageDialog(null, "Could not export the CASM files: " + lException.getMessage(), "Export CASM Files",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Has the engine write the Links.af file(s) of the selected visits; null when all went well, else the problem. */
    public String generateLinksAf(SpikeExportHelper.Links_Af_Output iOutput) {
        return fEngine.generateLinksAF(getSelectedVisits(), iOutput);
    }

    /** The data of the shown visits, for the tree and the diagnostics. */
    public VpVisitsDataManager getVisitsDataManager() {
        return fVisitsDataManager;
    }
}
