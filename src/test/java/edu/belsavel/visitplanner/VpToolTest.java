/*
 * Runs the Visit Planner on a copy of the HST example proposal. CASM is provided by programs under
 * basedir/stubs, found through lisp.programs, and its log goes to the temporary folder through
 * casmOutputLog. The nine ordered tests share the tool and the proposal file and build on each
 * other's results. The first run fills the work folder "visit-planner" beside the proposal, and
 * later tests read it, delete files from it or write to it. Between them they cover Update
 * Display, the tree popups, the Export CASM Files and Generate Links.af actions, saving and
 * reloading results, the two engine main programs, expand-only runs, linked visits and the dummy
 * engine.
 */
package edu.belsavel.visitplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.schedulability.model.StDataState;
import edu.belsavel.schedulability.view.StSchedulabilityTreeView;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.controller.TinaFileChooserTesting;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.view.TinaOptionPane;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Visit Planner run from the program on the example HST proposal, with the CASM stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VpToolTest {
    @TempDir
    static Path sDir;

    private static VpTool sTool;
    private static File sProposal;

    @BeforeAll
    static void openExample() throws Exception {
        System.setProperty("casmOutputLog", sDir.resolve("log") + File.separator);
        // Test 6 expects the engine command to be casm/casm under this folder.
        System.setProperty("lisp.programs", new File(System.getProperty("basedir", "."), "stubs").getAbsolutePath());
        TinaOptionPane.sIsBatch = true;
        sProposal = sDir.resolve("hst-example.apt").toFile();
        Files.copy(new File(System.getProperty("basedir", "."), "examples/hst-example.apt").toPath(), sProposal.toPath());
        // The proposal is kept as a File, since the work folder paths in later tests are built
        // from its parent.
        sTool = VpToolTesting.open(sProposal);
    }

    @AfterAll
    static void leaveBatchMode() {
        TinaOptionPane.sIsBatch = false;
    }

    /**
     * Selects every visit of the first document, in order, on the event thread and returns them.
     */
    private static List<HstVisitSpecification> selectVisits() throws Exception {
        TinaContext lContext = AbstractTinaController.getController().getContext();
        TinaDocument lDocument = lContext.getDocuments().get(0);
        List<HstVisitSpecification> lVisits = new ArrayList<>(((HstProposalSpecification) lDocument).getVisits().getChildren(HstVisitSpecification.class));
        SwingUtilities.invokeAndWait(() -> lContext.setSelections(lVisits.toArray(new TinaDocumentElement[0])));
        return lVisits;
    }

    @Order(1)
    /** Update Display on the selected visits: CASM runs and the tree shows windows, constraints and diagnostics. */
    @Test
    void computesTheSelectedVisitsThroughCasm() throws Exception {
        List<HstVisitSpecification> lVisits = selectVisits();
        String lText = VpToolTesting.updateDisplay(sTool);
        // The row label is built from the visit's own number, so this holds whatever number the
        // example uses.
        assertTrue(lText.contains("Visit " + lVisits.get(0).getNumber() + " (schedulable)"), lText);
        assertTrue(lText.contains("Sun Avoidance"), lText);
        assertTrue(lText.contains("Roll Ranges"), lText);
        assertTrue(lText.contains("can be scheduled on"), lText);
        assertEquals(StDataState.ALL_SCHEDULABLE, sTool.getView().getModel().getData().getState());
        File lWork = new File(sProposal.getParentFile(), "visit-planner");
        // The CASM run leaves a .cv-desc file named by proposal 17001 and the visit number in the
        // work folder.
        assertTrue(new File(lWork, "17001-" + lVisits.get(0).getNumber() + ".cv-desc").exists());
    }

    /**
     * Collects popup entries in order; any entry that is not a JMenuItem is cast to JLabel, so
     * another component type would throw ClassCastException.
     */
    private static List<String> labels(javax.swing.JPopupMenu iMenu) {
        List<String> lLabels = new ArrayList<>();
        for (java.awt.Component lItem : iMenu.getComponents()) {
            lLabels.add(lItem instanceof javax.swing.JMenuItem lMenuItem ? lMenuItem.getText() : ((javax.swing.JLabel) lItem).getText());
        }
        return lLabels;
    }

    /** The tree popups: expand/collapse on the background; a visit's roll report opens its roll chart. */
    @Test
    @Order(2)
    void popupsOfferTreeActionsAndTheRollChart() throws Exception {
        StSchedulabilityTreeView lView = sTool.getView();
        VpSchedulabilityTreeViewListener lListener = new VpSchedulabilityTreeViewListener(sTool.getVisitsDataManager(), sTool);
        // A null node stands for the tree background, whose popup offers the two tree actions.
        assertEquals(List.of("Expand Observations to details", "Collapse all"), labels(lListener.getPopup(lView, null)));

        Object lVisitNode = lView.getTree().getModel().getChild(lView.getTree().getModel().getRoot(), 0);
        javax.swing.JPopupMenu lMenu = lListener.getPopup(lView, lVisitNode);
        // The first entry is the visit's header, so component 1 is the Display Roll Ranges by Day
        // item clicked next.
        assertEquals(List.of("Visit 01:", "Display Roll Ranges by Day", "Expand Observations to details", "Collapse all"), labels(lMenu));
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JMenuItem) lMenu.getComponent(1)).doClick());
        assertTrue(List.of(java.awt.Frame.getFrames()).stream()
                .anyMatch(f -> f instanceof edu.belsavel.schedulability.view.StPopupVisitRollChartFrame && f.isVisible()));
    }

    /** Export CASM Files... asks for a folder and writes the proposal, visit and link definitions into it. */
    @Test
    @Order(3)
    void exportsCasmFiles() throws Exception {
        File lDirectory = sDir.resolve("export").toFile();
        lDirectory.mkdirs();
        // Every tool menu component is cast to JMenuItem before filtering, and orElseThrow fails
        // the test if the item is absent.
        javax.swing.JMenuItem lExport = java.util.Arrays.stream(sTool.getToolMenus()).map(javax.swing.JMenuItem.class::cast)
                .filter(i -> "Export CASM Files...".equals(i.getText())).findFirst().orElseThrow();
        // TinaFileChooserTesting.choose performs the click and answers the chooser with
        // lDirectory; the returned chooser must accept folders only.
        assertEquals(javax.swing.JFileChooser.DIRECTORIES_ONLY, TinaFileChooserTesting.choose(lExport::doClick, lDirectory).getFileSelectionMode());
        assertTrue(new File(lDirectory, "17001.prdf").exists());
        assertTrue(Files.readString(new File(lDirectory, "17001-01.vdf").toPath()).contains("(define-fixed-target"));
        assertTrue(Files.readString(new File(lDirectory, "17001.ldf").toPath()).contains("End-RPS-File"));
    }

    /** Generate Links.af: CASM writes the file from the link definitions. */
    @Test
    @Order(4)
    void generatesLinksAf() throws Exception {
        // generateLinksAf is expected to return null for the LINKSET output choice.
        assertEquals(null, sTool.generateLinksAf(edu.belsavel.apt.model.toolinterfaces.SpikeExportHelper.Links_Af_Output.LINKSET));
        // The generated file sits in a trans subfolder of the work folder.
        File lAf = new File(sProposal.getParentFile(), "visit-planner/trans/17001-Links.af");
        assertTrue(Files.readString(lAf.toPath()).contains("output by :link"));
    }

    /** The results are saved with the proposal and read back when it is opened again. */
    @Test
    @Order(5)
    void resultsAreSavedWithTheProposal() throws Exception {
        TinaDocument lDocument = AbstractTinaController.getController().getContext().getDocuments().get(0);
        File lSaved = sDir.resolve("saved.apt").toFile();
        // Saved under a new name in the same folder, so hst-example.apt stays as later tests
        // expect.
        lDocument.save(lSaved);
        HstProposalSpecification lReopened = (HstProposalSpecification) TinaDocument.load(lSaved);
        HstVisitSpecification lVisit = lReopened.getVisits().getChildren(HstVisitSpecification.class).get(0);
        VpVisitData lData = (VpVisitData) lVisit.getToolData(VpVisitData.XMLNAME);
        // initializeFromDom is called with the visit adapted to SpikeVisit before the state,
        // windows and ancillary data are read back.
        lData.initializeFromDom(edu.belsavel.tina.adapter.TinaAdapterFactory.adaptTo(lVisit,
                edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit.class));
        assertEquals(edu.belsavel.schedulability.model.StVisitDataState.SCHEDULABLE, lData.getState());
        assertTrue(lData.getSchedulingWindows().getConstraintsSchedulingWindows().size() >= 3);
        assertEquals("Visit 01", lData.getAncillaryData()[0].getHeader());
        assertEquals("25.274 - 26.274", ((edu.belsavel.schedulability.model.StSchedulabilityRollReportData) lData.getAncillaryData()[0].getData()).getDate());
    }

    /** The two test programs: the engine definition printout and the manual-connect message. */
    @Test
    @Order(6)
    void mainsPrintTheDefinitionAndTheConnectMessage() throws Exception {
        java.io.ByteArrayOutputStream lOut = new java.io.ByteArrayOutputStream();
        java.io.PrintStream lStdout = System.out;
        // System.out is redirected into a buffer and restored in finally, even if a main program
        // throws.
        System.setOut(new java.io.PrintStream(lOut, true));
        try {
            edu.belsavel.visitplanner.engine.casm.fileengine.XmlCasmEngineDefinition.main(new String[0]);
            edu.belsavel.visitplanner.engine.casm.fileengine.CasmFileEngine.main(new String[0]);
        } finally {
            System.setOut(lStdout);
        }
        String lText = lOut.toString();
        // The definition printout must name the casm program under lisp.programs as its command.
        assertTrue(lText.contains("Command: " + new File(System.getProperty("lisp.programs"), "casm/casm").getAbsolutePath()), lText);
        assertTrue(lText.contains("Cycle: 33") && lText.contains("sun-avoidance") && lText.contains("Done"), lText);
        assertTrue(lText.contains("(make-casm-client :host \"localhost\" :port 123)"), lText);
    }

    /** Expand Observations writes the expanded inputs only; CASM is not run, which the visits report. */
    @Test
    @Order(7)
    void expandOnlyWritesInputsWithoutRunningCasm() throws Exception {
        File lVdf = new File(sProposal.getParentFile(), "visit-planner/17001-01.vdf");
        // Deleting the .vdf first lets its reappearance show that the expand-only run wrote it.
        lVdf.delete();
        sTool.runVisits(sTool.getSelectedVisits(), true);
        // waitForRun blocks until the run started just above has finished, before files and rows
        // are checked.
        VpToolTesting.waitForRun(sTool);
        assertTrue(lVdf.exists());
        String lText = VpToolTesting.rows(sTool);
        // CASM did not run, so visit 01 stays out of date and carries the fatal diagnostic.
        assertTrue(lText.contains("Visit 01 (out of date)") && lText.contains("Error: Fatal error encountered while computing schedulabilty!"), lText);
    }

    /** Visit 02 must follow 01: running 02 alone runs its link set, and CASM gets the "after" link. */
    @Test
    @Order(8)
    void linkedVisitsRunTogether() throws Exception {
        List<HstVisitSpecification> lVisits = selectVisits();
        // Only visit 02 is selected; visit 01 is expected to run as well through the link between
        // them.
        SwingUtilities.invokeAndWait(() -> AbstractTinaController.getController().getContext().setSelections(new TinaDocumentElement[] {lVisits.get(1)}));
        File lWork = new File(sProposal.getParentFile(), "visit-planner");
        File lFirst = new File(lWork, "17001-01.cv-desc");
        // Deleting 01's .cv-desc lets the check below show that 01 was run too.
        lFirst.delete();
        sTool.runVisits(sTool.getSelectedVisits(), false);
        VpToolTesting.waitForRun(sTool);
        // Exactly one link set, holding two visits.
        assertEquals(List.of(2), sTool.getVisitsDataManager().getLinkSets().stream().map(List::size).toList());
        assertTrue(lFirst.exists());
        assertEquals(StDataState.ALL_SCHEDULABLE, sTool.getView().getModel().getData().getState());
        String lLinks = Files.readString(new File(lWork, "17001.ldf").toPath());
        // The expected text must match the file's own line break and indentation between the two
        // visit ids.
        assertTrue(lLinks.contains(":visit1-id \"01\"\n   :visit2-id \"02\"") && lLinks.contains(":link-type :after"), lLinks);
    }

    /** The dummy CASM engine writes its canned results into the work folder, where they are read back. */
    @Test
    @Order(9)
    void dummyEngineWritesCannedResults() throws Exception {
        selectVisits();
        // The timeout property is set just for this engine call and cleared right after it.
        System.setProperty("vp.casmConnectTimeout", "1");
        @SuppressWarnings("unchecked")
        edu.belsavel.visitplanner.engine.VpEngine<VpVisit> lEngine = (edu.belsavel.visitplanner.engine.VpEngine<VpVisit>)
                edu.belsavel.visitplanner.engine.VpEngineFactory.getFactory().get(edu.belsavel.visitplanner.engine.VpEngineFactory.DUMMY_CASM_FILE_ENGINE);
        // The engine is fetched from the factory under DUMMY_CASM_FILE_ENGINE and called directly
        // rather than through the tool's run.
        edu.belsavel.visitplanner.model.StSchedulabilityResults lResults = lEngine.computeVisitSchedulingWindows(sTool.getSelectedVisits(), null, null, false, false, false);
        System.clearProperty("vp.casmConnectTimeout");
        String lDiagnostics = Files.readString(new File(sProposal.getParentFile(), "visit-planner/17001.cp-diag").toPath());
        // The canned text names proposal 12345, not 17001, and must appear both in the .cp-diag
        // file and among the first proposal result's diagnostics.
        assertTrue(lDiagnostics.contains("All visits of proposal 12345 were processed."), lDiagnostics);
        assertTrue(List.of(lResults.getProposalsResults()[0].getDiagnostics()).stream()
                .anyMatch(d -> d.getText().equals("All visits of proposal 12345 were processed.")));
    }
}
