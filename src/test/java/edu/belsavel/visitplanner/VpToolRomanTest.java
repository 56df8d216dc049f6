/*
 * Runs the Visit Planner on a copy of the Roman example proposal. The RPCG service is an
 * in-process HTTP server from RpcgStandIn, whose port reaches the tool through the rpcg.server
 * system property. The ordered tests share the static tool and proposal. The selections are survey
 * steps and a pass plan, adapted to RpcgVpVisit whenever the tool's data or diagnostics for one
 * are needed. Setup turns on batch mode and opens the copy; teardown stops the server and resets
 * both settings.
 */
package edu.belsavel.visitplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.schedulability.model.StSchedulabilityRollReportData;
import edu.belsavel.stubs.rpcg.RpcgStandIn;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.DiagnosticSourceImpl;
import edu.belsavel.utilities.diagnostics.Severity;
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
 * The Visit Planner run from the program on the example Roman proposal, with the RPCG stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VpToolRomanTest {
    @TempDir
    static Path sDir;

    private static HttpServer sRpcg;
    private static VpTool sTool;
    private static RomanProposalSpecification sProposal;

    @BeforeAll
    static void openExample() throws Exception {
        sRpcg = RpcgStandIn.start(0);
        System.setProperty("rpcg.server", "http://localhost:" + sRpcg.getAddress().getPort() + "/rpcg");
        TinaOptionPane.sIsBatch = true;
        File lFile = sDir.resolve("roman-example.apt").toFile();
        // The example is read from basedir, or from the working folder when that property is
        // unset, and the run works on the copy in the temporary folder.
        Files.copy(new File(System.getProperty("basedir", "."), "examples/roman-example.apt").toPath(), lFile.toPath());
        sTool = VpToolTesting.open(lFile);
        sProposal = (RomanProposalSpecification) AbstractTinaController.getController().getContext().getDocuments().get(0);
    }

    @AfterAll
    static void stop() {
        sRpcg.stop(0);
        System.clearProperty("rpcg.server");
        TinaOptionPane.sIsBatch = false;
    }

    /**
     * Tests index into this list up to the third step, so the survey plan must hold at least three
     * steps.
     */
    private static List<RomanSurveyStep> steps() {
        return sProposal.getDraftPlan().getSurveyPlan().getSurveySteps();
    }

    /** Selects the elements, presses Update Display and gives the tree's rows. */
    private static String run(List<? extends TinaDocumentElement> iSelection) throws Exception {
        // The selection is set on the event thread and invokeAndWait blocks, so Update Display
        // starts only after the selection is in place.
        SwingUtilities.invokeAndWait(() -> AbstractTinaController.getController().getContext()
                .setSelections(iSelection.toArray(new TinaDocumentElement[0])));
        return VpToolTesting.updateDisplay(sTool);
    }

    /**
     * Update Display on the survey steps and a pass plan: RPCG gives each step its passes, their
     * segments and constraints with V3PA ranges, diagnostics and roll reports.
     */
    @Test
    @Order(1)
    void schedulesSurveyStepsAndPassPlans() throws Exception {
        List<TinaDocumentElement> lSelection = new ArrayList<>(steps());
        // Adds the pass plan at index 1 to every survey step, so at least two pass plans are
        // needed.
        lSelection.add(sProposal.getPassPlans().getPassPlans().get(1));
        String lText = run(lSelection);
        assertTrue(lText.contains("Pass 1 ("), lText);
        assertTrue(lText.contains("    Segment 1 (") && lText.contains("      V3PA Range ("), lText);
        assertTrue(lText.contains("schedulable  roll "), lText);
        assertTrue(lText.contains("Schedulable Days"), lText);
        // Results are kept per adapted visit, so the step is adapted to RpcgVpVisit before its
        // data is looked up.
        RpcgVpVisit lStep = TinaAdapterFactory.adaptTo(steps().get(0), RpcgVpVisit.class);
        VpVisitData lData = (VpVisitData) sTool.getVisitsDataManager().getDataForVisit(lStep);
        // Here the roll report is the first ancillary entry, and its range covers one calendar
        // year.
        StSchedulabilityRollReportData lReport = (StSchedulabilityRollReportData) lData.getAncillaryData()[0].getData();
        assertEquals("01 Jan 2027 - 31 Dec 2027", lReport.getDate());
    }

    /** With RPCG disabled nothing is computed: the step gets the fatal diagnostic. */
    @Test
    @Order(2)
    void disabledRpcgSkipsTheCall() throws Exception {
        System.setProperty("rpcg.engine.disabled", "true");
        try {
            // Runs just the third step; finally clears the flag so later runs reach the RPCG
            // server again.
            String lText = run(steps().subList(2, 3));
            assertTrue(lText.contains("Error: Fatal error encountered while computing schedulabilty!"), lText);
        } finally {
            System.clearProperty("rpcg.engine.disabled");
        }
    }

    /** A source taking back its diagnostics from a step's RPCG view removes them (it printed "Huh?"). */
    @Test
    @Order(3)
    void sourceTakesBackItsDiagnostic() {
        RpcgVpVisit lStep = TinaAdapterFactory.adaptTo(steps().get(1), RpcgVpVisit.class);
        DiagnosticSourceImpl lSource = new DiagnosticSourceImpl("Test");
        // The diagnostic is added to the adapted step with lSource as its source.
        Diagnostic lDiagnostic = DiagnosticManager.addDiagnostic(lStep, "key", lSource, Severity.WARNING, "Text", "Explanation");
        lSource.clearAllDiagnostics();
        // A null key shows the step no longer holds the diagnostic once its source cleared it.
        assertNull(lStep.getDiagnosticKey(lDiagnostic));
    }
}
