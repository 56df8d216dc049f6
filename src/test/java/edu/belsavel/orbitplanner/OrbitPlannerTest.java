package edu.belsavel.orbitplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.hst.apt.model.HstExposureCopy;
import edu.belsavel.hst.apt.model.HstExposureSpecification;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.hst.orbitplanner.view.OPExposure;
import edu.belsavel.hst.orbitplanner.view.OPPCSAcq;
import edu.belsavel.hst.orbitplanner.view.OPVisit;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.timeline.TimeLineRow;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Orbit Planner run from the program on the example HST proposal, with Trans played by
 * PseudoTrans in its own process (the stubs/trans-apt launcher).
 */
class OrbitPlannerTest {
    @TempDir
    static Path sDir;

    private static AptController sController;
    private static OrbitPlanner sTool;
    private static List<HstVisitSpecification> sVisits;
    private static HstProposalSpecification sDocument;

    @BeforeAll
    static void openExample() throws Exception {
        File lBase = new File(System.getProperty("basedir", "."));
        System.setProperty("lisp.programs", new File(lBase, "stubs").getAbsolutePath());
        System.setProperty("op.properties.file", sDir.resolve("op.properties").toString());
        System.setProperty("transOutputDir", sDir.resolve("transOutput").toString());
        System.setProperty("writeTVDesc", "true");
        System.setProperty("outputDir", sDir.toString());
        File lProposal = sDir.resolve("hst-example.apt").toFile();
        Files.copy(new File(lBase, "examples/hst-example.apt").toPath(), lProposal.toPath());
        sController = new AptController();
        sTool = sController.getToolsOfType(OrbitPlanner.class).get(0);
        SwingUtilities.invokeAndWait(() -> sController.openWindow(List.of(lProposal)));
        TinaContext lContext = AbstractTinaController.getController().getContext();
        sDocument = (HstProposalSpecification) lContext.getDocuments().get(0);
        sVisits = new ArrayList<>(sDocument.getVisits().getChildren(HstVisitSpecification.class));
    }

    private static void waitFor(BooleanSupplier iCondition) throws Exception {
        for (int i = 0; i < 300 && !iCondition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterAll
    static void clearSettings() {
        System.clearProperty("writeTVDesc");
        System.clearProperty("outputDir");
    }

    /** Selects the visit, runs the action and waits until the display of the visit is up to date. */
    private static void runOn(HstVisitSpecification iVisit, javax.swing.Action iAction) throws Exception {
        TinaContext lContext = AbstractTinaController.getController().getContext();
        SwingUtilities.invokeAndWait(() -> lContext.setSelections(new TinaDocumentElement[] {iVisit}));
        for (int i = 0; i < 300 && OrbitPlanner.getVisitManager().getCurrentVisit() != iVisit; i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> iAction.actionPerformed(null));
        for (int i = 0; i < 300 && !OrbitPlanner.getVisitManager().getDisplayUpToDate(iVisit); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static List<Component> nodes(OPVisit iView) {
        List<Component> lNodes = new ArrayList<>();
        for (TimeLineRow lRow : iView.getPositiveRows()) {
            lNodes.addAll(List.of(lRow.getComponents()));
        }
        return lNodes;
    }

    /** Update Display draws the orbit Trans computed and records its results on the visit. */
    @Test
    void updateDisplayDrawsTheOrbitsTransReturns() throws Exception {
        HstVisitSpecification lVisit = sVisits.get(0);
        runOn(lVisit, sTool.fUpdateAction);

        assertTrue(OrbitPlanner.getVisitManager().getDisplayUpToDate(lVisit));
        OPVisit lView = ((edu.belsavel.orbitplanner.view.OrbitPlannerView) sTool.getNewView(0)).getVisitView();
        assertEquals(1, lView.getPositiveRows().length);
        List<Component> lNodes = nodes(lView);
        assertTrue(lNodes.stream().anyMatch(OPExposure.class::isInstance), lNodes.toString());
        assertTrue(lNodes.stream().anyMatch(OPPCSAcq.class::isInstance), lNodes.toString());
        assertEquals("PseudoTrans 1.0", OrbitPlanner.getCurrentTransVersion());
        assertEquals(1, lVisit.getOpTicData().getNumOrbits());
        assertTrue(lVisit.getOpTicData().isTicDataCurrent());
        assertTrue(lVisit.getDiagnostics().stream().anyMatch(d -> "OP Diag".equals(d.getText())),
                lVisit.getDiagnostics().toString());
    }

    /** Clear Actual Durations without display update, then Clear Orbit Numbers and Actual Durations. */
    @Test
    void clearActionsResetTheOverridesOfTheVisit() throws Exception {
        HstVisitSpecification lVisit = sVisits.get(1);
        HstExposureCopy lCopy = lVisit.getChildren(HstExposureSpecification.class).get(0).getChildren(HstExposureCopy.class).get(0);
        runOn(lVisit, sTool.fUpdateAction);
        SwingUtilities.invokeAndWait(() -> {
            lCopy.setActualTime(900.0);
            lCopy.setOrbitNumber(1);
        });

        SwingUtilities.invokeAndWait(() -> sTool.fClearActualDurationsNoUpdateAction.actionPerformed(null));
        waitFor(() -> lCopy.getActualTime() == null);
        assertNull(lCopy.getActualTime());
        assertEquals(1, lCopy.getOrbitNumber());

        SwingUtilities.invokeAndWait(() -> lCopy.setActualTime(900.0));
        runOn(lVisit, sTool.fClearOrbitNumbersAction);
        assertNull(lCopy.getOrbitNumber());
        assertNull(lCopy.getActualTime());
        assertTrue(OrbitPlanner.getVisitManager().getDisplayUpToDate(lVisit));
    }

    /** Saving puts the display cache into the proposal; the saved copy draws the visit from it. */
    @Test
    void displayCacheIsSavedAndRestored() throws Exception {
        HstVisitSpecification lVisit = sVisits.get(0);
        runOn(lVisit, sTool.fUpdateAction);
        File lSaved = sDir.resolve("saved.apt").toFile();
        sController.saveDocument(sDocument, lSaved);
        try (ZipFile lZip = new ZipFile(lSaved)) {
            assertNotNull(lZip.getEntry("OP-cache/saved-v" + lVisit.getNumber() + ".xml"),
                    lZip.stream().map(Object::toString).toList().toString());
        }

        HstProposalSpecification lCopy = (HstProposalSpecification) edu.belsavel.tina.model.TinaDocument.load(lSaved);
        HstVisitSpecification lCopyVisit = lCopy.getVisits().getChildren(HstVisitSpecification.class).get(0);
        assertTrue(sTool.isVisitRestorable(lCopyVisit));
        OPVisit lView = sTool.getOPVisit(lCopyVisit);
        assertTrue(nodes(lView).stream().anyMatch(OPExposure.class::isInstance));
        assertEquals(1, lView.getOrbitsViews().length);
    }

    /** Auto-Adjust of a selected exposure copy has Trans plan its visit anew and shows the new plan. */
    @Test
    void autoAdjustOfSelectedCopyReplansTheVisit() throws Exception {
        HstVisitSpecification lVisit = sVisits.get(0);
        HstExposureCopy lCopy = lVisit.getChildren(HstExposureSpecification.class).get(0).getChildren(HstExposureCopy.class).get(0);
        Object lOldPlan = OrbitPlanner.getVisitManager().getOrbitPlannerServant(lVisit).getVisitImpl();
        TinaContext lContext = AbstractTinaController.getController().getContext();
        SwingUtilities.invokeAndWait(() -> {
            OrbitPlanner.getVisitManager().setDisplayUpToDate(lVisit, false);
            lContext.setSelections(new TinaDocumentElement[] {lCopy});
        });
        SwingUtilities.invokeAndWait(() -> sTool.fAutoAdjustAction.actionPerformed(null));
        waitFor(() -> OrbitPlanner.getVisitManager().getDisplayUpToDate(lVisit));

        assertTrue(OrbitPlanner.getVisitManager().getDisplayUpToDate(lVisit));
        Object lNewPlan = OrbitPlanner.getVisitManager().getOrbitPlannerServant(lVisit).getVisitImpl();
        assertNotNull(lNewPlan);
        assertTrue(lNewPlan != lOldPlan);
        assertEquals(1, lVisit.getOpTicData().getNumOrbits());
    }

    /** The timeline of the visit prints as a landscape page through its Printable (no printer needed). */
    @Test
    void visitTimelinePrintsOnAPage() throws Exception {
        runOn(sVisits.get(0), sTool.fUpdateAction);
        OPVisit lView = ((edu.belsavel.orbitplanner.view.OrbitPlannerView) sTool.getNewView(0)).getVisitView();
        java.awt.print.PageFormat lPage = new java.awt.print.PageFormat();
        lPage.setOrientation(java.awt.print.PageFormat.LANDSCAPE);
        java.awt.image.BufferedImage lImage = new java.awt.image.BufferedImage((int) lPage.getWidth(), (int) lPage.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] lResults = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                lResults[0] = lView.print(lImage.createGraphics(), lPage, 0);
                lResults[1] = lView.print(lImage.createGraphics(), lPage, 50);
            } catch (java.awt.print.PrinterException e) {
                throw new IllegalStateException(e);
            }
        });

        assertEquals(java.awt.print.Printable.PAGE_EXISTS, lResults[0]);
        assertEquals(java.awt.print.Printable.NO_SUCH_PAGE, lResults[1]);
        int lX = (int) lPage.getImageableX() + 5;
        int lY = (int) lPage.getImageableY() + 5;
        assertEquals(0xffffffff, lImage.getRGB(lX, lY)); // the white title strip of the snapshot
    }

    private static List<Component> all(java.awt.Container iParent) {
        List<Component> lAll = new ArrayList<>();
        for (Component lChild : iParent.getComponents()) {
            lAll.add(lChild);
            if (lChild instanceof java.awt.Container lContainer) {
                lAll.addAll(all(lContainer));
            }
        }
        return lAll;
    }

    /** The multi-visit view shows a status row for each visit worked on and a Details entry once it is planned. */
    @Test
    void multiVisitViewShowsStatusRowsAndDetails() throws Exception {
        HstVisitSpecification lVisit = sVisits.get(0);
        runOn(lVisit, sTool.fUpdateAction);
        List<Component> lAll = all((java.awt.Container) sTool.getNewView(0));

        assertTrue(lAll.stream().anyMatch(c -> c.getClass().getSimpleName().equals("VisitStatusView")
                && all((java.awt.Container) c).stream().anyMatch(l -> l instanceof javax.swing.JLabel lLabel && lVisit.toString().equals(lLabel.getText()))));
        List<javax.swing.JTree> lTrees = lAll.stream().filter(javax.swing.JTree.class::isInstance).map(javax.swing.JTree.class::cast).toList();
        assertEquals(2, lTrees.size());
        javax.swing.JTree lDetails = lTrees.get(1);
        Component lCell = lDetails.getCellRenderer().getTreeCellRendererComponent(lDetails, lVisit, false, false, true, 0, false);
        assertEquals("Details", ((javax.swing.JLabel) lCell).getText());
    }

    /** The status issue asks for a run while a visit's plan is out of date. */
    @Test
    void statusIssueAsksForARunUntilEveryVisitIsPlanned() throws Exception {
        SwingUtilities.invokeAndWait(() -> sVisits.get(1).getOpTicData().setTicDataCurrent(false));
        waitFor(() -> !OrbitPlanner.getVisitManager().getVisitUpToDate(sVisits.get(1)));
        assertEquals("The Orbit Planner needs to be run.", sTool.getStatusIssue(sDocument).getShortMessage());

        for (HstVisitSpecification lVisit : sVisits) {
            runOn(lVisit, sTool.fForceRefresh);
        }
        assertNull(sTool.getStatusIssue(sDocument));
    }

    /** Choosing Minutes in the Units menu shows times in minutes and keeps the choice. */
    @Test
    void unitsMenuSwitchesTheDisplayUnits() throws Exception {
        runOn(sVisits.get(0), sTool.fUpdateAction);
        javax.swing.JMenu lMenu = (javax.swing.JMenu) sTool.getToolMenus()[0];
        javax.swing.JMenu lFound = null;
        for (int i = 0; i < lMenu.getItemCount(); i++) {
            if (lMenu.getItem(i) != null && "Units".equals(lMenu.getItem(i).getText())) {
                lFound = (javax.swing.JMenu) lMenu.getItem(i);
            }
        }
        javax.swing.JMenu lUnits = lFound;
        javax.swing.JMenuItem lMinutes = lUnits.getItem(1);
        SwingUtilities.invokeAndWait(lMinutes::doClick);
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals("Minutes", AbstractTinaController.getTinaPreferences().getOrbitPlannerDisplayUnits());
        OPVisit lView = ((edu.belsavel.orbitplanner.view.OrbitPlannerView) sTool.getNewView(0)).getVisitView();
        OPExposure lExposure = (OPExposure) nodes(lView).stream().filter(OPExposure.class::isInstance).findFirst().orElseThrow();
        assertTrue(lExposure.getToolTipText().contains(" min<br>"), lExposure.getToolTipText());
        SwingUtilities.invokeAndWait(() -> lUnits.getItem(0).doClick());
    }

    /** With "Write TV Desc Files" on, an update writes the visit's orbital events as a .tv-desc file. */
    @Test
    void updateWritesTvDescFiles() throws Exception {
        runOn(sVisits.get(0), sTool.fForceRefresh);
        File lFile = sDir.resolve("17001-" + sVisits.get(0).getObjectId() + ".tv-desc").toFile();
        assertTrue(lFile.exists(), List.of(sDir.toFile().list()).toString());
        String lText = Files.readString(lFile.toPath());
        assertTrue(lText.contains("(Orbital-Event-Description") && lText.contains(":type \"exposure\""), lText);
    }

    private static javax.swing.JButton button(java.awt.Container iParent, String iText) {
        for (Component lChild : iParent.getComponents()) {
            if (lChild instanceof javax.swing.JButton lButton && iText.equals(lButton.getText())) {
                return lButton;
            }
            if (lChild instanceof java.awt.Container lContainer && button(lContainer, iText) != null) {
                return button(lContainer, iText);
            }
        }
        return null;
    }

    /** The Comm Debug panel kills Trans and starts it again; the next visit planned uses the new Trans. */
    @Test
    void commDebugPanelKillsAndStartsTrans() throws Exception {
        runOn(sVisits.get(0), sTool.fUpdateAction);
        SwingUtilities.invokeAndWait(() -> sTool.fCommDebugAction.actionPerformed(null));
        SwingUtilities.invokeAndWait(() -> button(sTool.fCommDebugPanel, "Kill Trans").doClick());
        assertNull(sTool.getTrans());

        SwingUtilities.invokeAndWait(() -> button(sTool.fCommDebugPanel, "Start Trans").doClick());
        assertNotNull(sTool.getTrans());
        assertEquals("PseudoTrans 1.0", sTool.getTrans().testMethod("PseudoTrans 1.0"));
        SwingUtilities.invokeAndWait(() -> sTool.fCommDebugPanel.setVisible(false));

        // The visit shown is bound to the new Trans without being selected again.
        runOn(sVisits.get(0), sTool.fForceRefresh);
        assertTrue(OrbitPlanner.getVisitManager().getDisplayUpToDate(sVisits.get(0)));
    }
}
