/*
 * Drives the Visit Planner end to end on a JWST example proposal saved to a temporary folder. The
 * PCG service is an in-process HTTP server from PcgStandIn, whose address reaches the tool through
 * the pcg.server system property. The ordered tests share the static tool and proposal, so each
 * depends on state left by earlier ones; for example, Smart Accounting is out of date because the
 * first test ran only two visits. Each test selects visits on the Swing thread, runs Update
 * Display through VpToolTesting and asserts on the tree text it returns. The last two tests change
 * system properties for one run and restore them in finally blocks.
 */
package edu.belsavel.visitplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import edu.belsavel.jwst.apt.model.JwstExampleMaker;
import edu.belsavel.jwst.apt.model.JwstProposalSpecification;
import edu.belsavel.jwst.apt.model.JwstVisit;
import edu.belsavel.schedulability.model.StSchedulabilityRollReportData;
import edu.belsavel.stubs.pcg.PcgStandIn;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.view.TinaOptionPane;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Visit Planner run from the program on the example JWST proposal, with the PCG stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VpToolJwstTest {
    /**
     * JUnit creates this static folder once for the class and removes it after the last test.
     */
    @TempDir
    static Path sDir;

    private static HttpServer sPcg;
    private static VpTool sTool;
    private static JwstProposalSpecification sProposal;

    @BeforeAll
    static void openExample() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server address on
        // the next line.
        sPcg = PcgStandIn.start(0);
        System.setProperty("pcg.server", "http://localhost:" + sPcg.getAddress().getPort() + "/pcg");
        TinaOptionPane.sIsBatch = true;
        File lFile = sDir.resolve("jwst-example.apt").toFile();
        JwstExampleMaker.makeExample().save(lFile);
        sTool = VpToolTesting.open(lFile);
        // The example file opened just above is the first document in the controller's context.
        sProposal = (JwstProposalSpecification) AbstractTinaController.getController().getContext().getDocuments().get(0);
    }

    @AfterAll
    static void stop() {
        sPcg.stop(0);
        System.clearProperty("pcg.server");
        TinaOptionPane.sIsBatch = false;
    }

    /**
     * Selects visits iFrom inclusive to iTo exclusive; the returned list is a subList view of the
     * proposal's visits.
     */
    private static List<JwstVisit> select(int iFrom, int iTo) throws Exception {
        List<JwstVisit> lVisits = sProposal.getVisits().subList(iFrom, iTo);
        TinaContext lContext = AbstractTinaController.getController().getContext();
        // invokeAndWait sets the selection on the event thread and blocks until it is done, so the
        // run that follows sees it.
        SwingUtilities.invokeAndWait(() -> lContext.setSelections(lVisits.toArray(new TinaDocumentElement[0])));
        return lVisits;
    }

    private static String run() throws Exception {
        return VpToolTesting.updateDisplay(sTool);
    }

    /** Update Display on observation 1: the PCG computes the windows and constraint rows of its visits. */
    @Test
    @Order(1)
    void computesWindowsAndConstraintRows() throws Exception {
        List<JwstVisit> lVisits = select(0, 2);
        String lText = run();
        assertTrue(lText.contains("Observation 1\n  1:1 (schedulable)"), lText);
        assertTrue(lText.contains("#APTVisitPlannerConstraints-FoR_const\">Field of Regard</a>"), lText);
        assertTrue(lText.contains("V3 PA RANGE</a>") && lText.contains("Guide Star Availability</a>"), lText);
        assertTrue(lText.contains("schedulable  roll "), lText);
        // Besides the tree rows, Update Display is expected to leave a total suitability cached on
        // the first visit.
        assertTrue(lVisits.get(0).getCachedTotalSuitability() != null);
    }

    /** Each run visit gets the guide-star, sun-roll and total roll reports, offered in its popup. */
    @Test
    @Order(2)
    void rollReports() throws Exception {
        VpVisitData lData = (VpVisitData) sTool.getVisitsDataManager().getDataForVisit(sProposal.getVisits().get(0));
        // Reads the third ancillary entry of the first visit, expected to be a roll report
        // covering a one-year range.
        StSchedulabilityRollReportData lReport = (StSchedulabilityRollReportData) lData.getAncillaryData()[2].getData();
        assertEquals("01 Jul 2026 - 01 Jul 2027", lReport.getDate());
        VpSchedulabilityTreeViewListener lListener = new VpSchedulabilityTreeViewListener(sTool.getVisitsDataManager(), sTool);
        TreeModel lModel = sTool.getView().getTree().getModel();
        // The node reached by taking the first child twice from the root is the one whose popup is
        // checked.
        JPopupMenu lMenu = lListener.getPopup(sTool.getView(), lModel.getChild(lModel.getChild(lModel.getRoot(), 0), 0));
        List<String> lLabels = new ArrayList<>();
        for (java.awt.Component lItem : lMenu.getComponents()) {
            lLabels.add(lItem instanceof JMenuItem lMenuItem ? lMenuItem.getText() : ((javax.swing.JLabel) lItem).getText());
        }
        // subList(1, 4) skips the popup's first entry and checks the next three report items in
        // order.
        assertEquals(List.of("Guide Star Availability Analysis For Visit", "Sun Roll Analysis For Visit", "Total Roll Analysis For Visit"),
                lLabels.subList(1, 4));
        // Component 3 is the total roll item; clicking it on the event thread must leave a roll
        // chart frame visible.
        SwingUtilities.invokeAndWait(() -> ((JMenuItem) lMenu.getComponent(3)).doClick());
        assertTrue(List.of(java.awt.Frame.getFrames()).stream()
                .anyMatch(f -> f instanceof edu.belsavel.schedulability.view.StPopupVisitRollChartFrame && f.isVisible()));
    }

    /** After running only part of the proposal, the Visit Planner reports Smart Accounting out of date. */
    @Test
    @Order(3)
    void smartAccountingOutOfDate() {
        // Relies on test 1 having run just visits 0 and 1, not the whole proposal.
        assertEquals("Smart Accounting out of date.", sTool.getStatusIssue(sProposal).getShortMessage());
    }

    /** Force Run Smart Accounting runs every visit; all get their slews and the status clears. */
    @Test
    @Order(4)
    void forceRunSmartAccounting() throws Exception {
        select(0, 1);
        JMenuItem lItem = null;
        // The loop keeps the last item with that label, and lForce copies it into an effectively
        // final variable for the lambda.
        for (JComponent lComponent : sTool.getToolMenus()) {
            if (lComponent instanceof JMenuItem lMenuItem && "Force Run Smart Accounting".equals(lMenuItem.getText())) {
                lItem = lMenuItem;
            }
        }
        JMenuItem lForce = lItem;
        // The action is invoked directly on the event thread with a null event.
        SwingUtilities.invokeAndWait(() -> lForce.getAction().actionPerformed(null));
        String lText = run();
        assertTrue(lText.contains("2:3 (schedulable)"), lText);
        // Although only visit 0 was selected, every visit of the proposal is expected to have a
        // slew afterwards.
        assertTrue(sProposal.getVisits().stream().allMatch(v -> v.getSmartAccountingSlew() != null));
        assertNull(sTool.getStatusIssue(sProposal));
    }

    /** With PCG disabled no request goes out and the visits get the fatal diagnostic. */
    @Test
    @Order(5)
    void disabledPcgSkipsTheCall() throws Exception {
        AtomicInteger lCalls = new AtomicInteger();
        // A loopback server on a free port counts every request and answers 500 with no body, so
        // any call that got through would show in lCalls.
        HttpServer lServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        lServer.createContext("/", e -> {
            lCalls.incrementAndGet();
            e.sendResponseHeaders(500, -1);
        });
        lServer.start();
        // The address of the PcgStandIn server is kept so finally can restore it for the tests
        // that follow.
        String lServerUrl = System.getProperty("pcg.server");
        System.setProperty("pcg.server", "http://localhost:" + lServer.getAddress().getPort() + "/pcg");
        System.setProperty("pcg.engine.disabled", "true");
        try {
            select(2, 3);
            String lText = run();
            assertTrue(lText.contains("Error: Fatal error encountered while computing schedulabilty!"), lText);
            // A count of zero shows the disabled flag stops the run before any HTTP request is
            // made.
            assertEquals(0, lCalls.get());
        } finally {
            System.clearProperty("pcg.engine.disabled");
            System.setProperty("pcg.server", lServerUrl);
            lServer.stop(0);
        }
    }

    /** The server refuses a request whose end is before its start: the visits get the fatal diagnostic. */
    @Test
    @Order(6)
    void serverErrorBecomesFatalDiagnostic() throws Exception {
        // Both properties are cleared in finally so no later run inherits the reversed range.
        System.setProperty("apt.vp.start", "27.001");
        System.setProperty("apt.vp.end", "26.300");
        try {
            select(3, 4);
            String lText = run();
            // The selected visit 2:2 is expected to show as out of date, together with the fatal
            // diagnostic.
            assertTrue(lText.contains("2:2 (out of date)") && lText.contains("Error: Fatal error encountered while computing schedulabilty!"), lText);
        } finally {
            System.clearProperty("apt.vp.start");
            System.clearProperty("apt.vp.end");
        }
    }
}
