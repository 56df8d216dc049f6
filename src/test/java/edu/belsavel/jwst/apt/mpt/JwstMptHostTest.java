package edu.belsavel.jwst.apt.mpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import edu.belsavel.jwst.apt.model.JwstExampleMaker;
import edu.belsavel.jwst.apt.model.JwstObservation;
import edu.belsavel.jwst.apt.model.JwstProposalSpecification;
import edu.belsavel.jwst.msa.instrument.MSA;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.configuration.Configuration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.io.configuration.ConfigurationIO;
import edu.belsavel.libmpt.plan.Plan;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.libmpt.planner.specification.PlannerSpecification;
import edu.belsavel.libmpt.providers.GuideStarService;
import edu.belsavel.mptui.api.MptUIContext;
import edu.belsavel.mptui.api.MptUiActions;
import edu.belsavel.mptui.model.AperturePA;
import edu.belsavel.mptui.model.CandidateSets;
import edu.belsavel.mptui.model.GratingFilterModel;
import edu.belsavel.mptui.model.PlanModel;
import edu.belsavel.mptui.model.PlannerTabModel;
import edu.belsavel.mptui.model.PlansTabModel;
import edu.belsavel.mptui.model.PointingSetup;
import edu.belsavel.mptui.model.SlitSetup;
import edu.belsavel.mptui.view.MptUi;
import edu.belsavel.mptui.view.shutters.ConfigurationViewWindow;
import edu.belsavel.stubs.pcg.PcgStandIn;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * MSA planning in the example JWST proposal as a user does it: the MOS observation's form with
 * the planning panel, the planner tab's sections, Generate Plan, then the plans tab (create and
 * update observation, export and import, delete) and the pointings table (show, export CSV).
 * Angles and guide stars come from the PCG stand-in. Needs a display (Xvfb).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JwstMptHostTest {

    private static HttpServer sPcg;
    /**
     * These fields are set once in start and shared by all ordered tests.
     */
    private static JwstProposalSpecification sProposal;
    private static JwstObservation sMos;
    private static JFrame sFrame;
    private static MptUi sUi;
    private static PlannerTabModel sPlanner;
    private static PlansTabModel sPlans;

    /**
     * A static temporary directory, so every test in the class writes into the same directory.
     */
    @TempDir
    static Path sDir;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back to build the server
        // URL.
        sPcg = PcgStandIn.start(0);
        System.setProperty("pcg.server", "http://localhost:" + sPcg.getAddress().getPort() + "/pcg");
        // Batch option panes print their messages instead of showing dialogs;
        // failedPlanNamesTheReason reads one of them from System.out.
        TinaOptionPane.sIsBatch = true;
        sProposal = JwstExampleMaker.makeExample();
        // Index 2 is the third observation of the example, the NIRSpec MOS one.
        sMos = sProposal.getObservations().getChildren(JwstObservation.class).get(2);
        // The form is built and shown on the event thread; the planning UI is the first MptUi
        // inside it.
        onEdt(() -> {
            JComponent lForm = FormFactory.getForm(sMos, null);
            sFrame = new JFrame("MOS observation");
            sFrame.add(lForm);
            sFrame.setSize(1400, 1000);
            sFrame.setVisible(true);
            sUi = find(lForm, MptUi.class).get(0);
        });
        // This runs after onEdt returns, so sUi has been set.
        sPlanner = (PlannerTabModel) field(sUi, "fPlanner");
        sPlans = (PlansTabModel) field(sUi, "fPlans");
    }

    @AfterAll
    static void stop() throws Exception {
        // Disposes every window, including configuration and plan description windows that tests
        // opened.
        onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        sPcg.stop(0);
        // Puts the global settings back so that later test classes do not see them.
        System.clearProperty("pcg.server");
        TinaOptionPane.sIsBatch = false;
    }

    /**
     * The planner tab shows its sections; it is not ready until the candidate lists and gratings
     * are chosen; the plan angle's theta comes from the PCG; two fixed pointings 3' apart are an
     * error, and with two pointings two minimum pointings may be asked for.
     */
    @Test
    @Order(1)
    void plannerTabSections() throws Exception {
        // The section names are checked as label texts anywhere in the planning UI.
        List<String> lLabels = texts(sUi);
        for (String lSection : List.of("Candidate Lists", "Plan Angle", "Slit Setup", "Pointing Setup", "Exposure Setup",
                "Masking Setup", "Wavelength Range Setup", "Parameters", "Plan")) {
            assertTrue(lLabels.contains(lSection), lSection + " in " + lLabels);
        }
        // With nothing chosen, the missing catalog is an error and generation is disabled.
        assertTrue(errors().contains("MSA Catalogs is required."), errors().toString());
        assertFalse(button("Generate Plan").isEnabled());

        // Fields are set from text on the event thread, as if typed in the form.
        onEdt(() -> {
            type(sPlanner.getCandidateSetModel(), CandidateSets.MSA_CATALOGS, "NGC3324 sources");
            type(sPlanner.getCandidateSetModel(), CandidateSets.PRIMARY_CANDIDATE_SET, "Primaries");
            type(sPlanner.getCandidateSetModel(), CandidateSets.FILLER_CANDIDATE_SET, "Fillers");
            type(sPlanner.getGratingFilterModel(), GratingFilterModel.GRATING_FILTER, "G140M/F100LP");
            type(sPlanner.getApaModel(), AperturePA.APERTURE_PA, "100");
            type(sPlanner.getPointingSetup(), PointingSetup.POINTING_MODE, "Fixed Pointings");
            type(sPlanner.getPlanModel(), PlanModel.PLAN_NAME, "plan A");
        });
        // Theta is computed asynchronously through the PCG, so the test waits for it.
        waitFor(() -> sPlanner.getApaModel().getTheta().isPresent());
        assertEquals(MSA.getInstance().apaToV3pa(sPlanner.getApaModel().getPlannedApa()), sPlanner.getApaModel().getTheta().get());

        TinaDocumentElement lPointings = sPlanner.getPointingSetup().getFixedPointingContainer();
        onEdt(() -> {
            // The container's first creation action adds a pointing. The two pointings differ only
            // in Dec, -58:38:08 against -58:41:08, which is 3 arcmin.
            TinaDocumentElement lFirst = (TinaDocumentElement) lPointings.getCreationActions().get(0).createElement();
            type(lFirst, "RA", "10:37:19.7");
            type(lFirst, "Dec", "-58:38:08");
            TinaDocumentElement lSecond = (TinaDocumentElement) lPointings.getCreationActions().get(0).createElement();
            type(lSecond, "RA", "10:37:19.7");
            type(lSecond, "Dec", "-58:41:08");
        });
        waitFor(() -> errors().contains("Pointings too far apart"));
        onEdt(() -> {
            type(sPlanner.getPointingSetup(), PointingSetup.PARTIALLY_COMPLETED_PRIMARIES, "true");
            type(sPlanner.getPointingSetup(), PointingSetup.MIN_PRIMARY_DITHER_POINTS, "2");
        });
        // Asking for two minimum dither points adds no error of its own, which leaves only the
        // distance error.
        assertEquals(List.of("Pointings too far apart"), errors());
        onEdt(() -> {
            // Removing the pointings and switching to grid search clears the last error.
            lPointings.getChildren(TinaDocumentElement.class).forEach(lPointings::remove);
            type(sPlanner.getPointingSetup(), PointingSetup.POINTING_MODE, "Grid Search");
        });
        waitFor(() -> errors().isEmpty() && button("Generate Plan").isEnabled());
    }

    /** Generate Plan makes a plan whose configuration opens shutters on its primary sources. */
    @Test
    @Order(2)
    void generatePlan() throws Exception {
        // Generation runs asynchronously, so the test waits until the plans model holds one plan.
        onEdt(() -> button("Generate Plan").doClick());
        waitFor(() -> sPlans.getPlans().size() == 1);
        // After generation the plans tab, at index 1, is selected.
        assertEquals(1, find(sUi, JTabbedPane.class).get(0).getSelectedIndex());
        Plan lPlan = sPlans.getPlans().get(0);
        assertEquals("plan A", lPlan.getName());
        PlannedConfiguration lConfig = lPlan.getConfigs().get(0);
        assertFalse(lConfig.getDrivers().isEmpty());
        // Each driver source is mapped from sky to MSA coordinates at each exposure's pointing and
        // orient. The shutter at that location must be open.
        for (PlannedExposure lExposure : lConfig.getExposures()) {
            for (Source lSource : lConfig.getDrivers()) {
                MsaInstrumentModel lMsa = MsaInstrumentModel.getInstance();
                assertEquals(ShutterState.OPEN, lConfig.getShutterConfig().getShutterState(
                        lMsa.getLocation(lMsa.skyToMsa(lSource.position(), lExposure.getPointingAndOrient()))), lSource.getName());
            }
        }
    }

    /**
     * Create Observation adds a MOS observation made from the plan; Update Observation 3 applies
     * it to the hosting observation; Export writes the plan's JSON, Import reads it back under a
     * new name, and Delete removes that copy.
     */
    @Test
    @Order(3)
    void plansTabActions() throws Exception {
        Plan lPlan = sPlans.getPlans().get(0);
        // The plan actions act on the current selection, so the plan is selected first.
        onEdt(() -> sPlans.getPlanSelectionModel().setSelectedPlans(List.of(lPlan)));
        // Create Observation adds the fourth observation, at index 3, with one visit for each
        // configuration of the plan.
        onEdt(() -> button("Create Observation").doClick());
        List<JwstObservation> lObservations = sProposal.getObservations().getChildren(JwstObservation.class);
        assertEquals(4, lObservations.size());
        JwstObservation lCreated = lObservations.get(3);
        assertEquals(List.of("plan A", JwstMptHost.MOS_TEMPLATE, lPlan.getConfigs().size()),
                List.of(lCreated.getMsaPlan(), lCreated.getTemplate(), lCreated.getJwstVisits().size()));

        // The button's label carries the number of the hosting observation.
        onEdt(() -> button("Update Observation 3").doClick());
        assertEquals("plan A", sMos.getMsaPlan());
        assertEquals(lPlan.getConfigs().size(), sMos.getJwstVisits().size());

        File lExport = sDir.resolve("planA").toFile();
        // The plan is exported from the first row, and .json is added to the chosen path.
        runWithFile(tableAction("Export", 0), lExport);
        File lJson = new File(lExport.getPath() + ".json");
        assertTrue(lJson.length() > 0);

        // Importing the plan just exported adds a second plan under a different name.
        runWithFile(button("Import Plan(s)").getAction(), lJson);
        assertEquals(2, sPlans.getPlans().size());
        Plan lImported = sPlans.getPlans().get(1);
        assertNotEquals("plan A", lImported.getName());
        assertEquals(lPlan.getConfigs().size(), lImported.getConfigs().size());

        onEdt(() -> sPlans.getPlanSelectionModel().setSelectedPlans(List.of(lImported)));
        // Deleting the imported copy must leave only plan A, both in the tab's model and in the
        // host's planning context.
        onEdt(() -> button("Delete Plan(s)").doClick());
        assertEquals(List.of(lPlan), sPlans.getPlans());
        assertEquals(List.of(lPlan), JwstMptHost.forProposal(sProposal).getContext().mpt().getPlans());
    }

    /** Show opens the configuration window on the exposure; Export Config writes its shutters as CSV. */
    @Test
    @Order(4)
    void pointingsTable() throws Exception {
        // Selecting the one remaining plan fills the pointings table, which is recognised by its
        // Show column.
        onEdt(() -> sPlans.getPlanSelectionModel().setSelectedPlans(sPlans.getPlans()));
        waitFor(() -> table("Show") != null && table("Show").getRowCount() > 0);
        // The Show cell holds an Action, which is run directly with no event.
        onEdt(() -> tableAction("Show", 0).actionPerformed(null));
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ConfigurationViewWindow && w.isVisible()));
        ConfigurationViewWindow lWindow = (ConfigurationViewWindow) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof ConfigurationViewWindow).findFirst().orElseThrow();
        PlannedConfiguration lConfig = sPlans.getPlans().get(0).getConfigs().get(0);
        // The window must show the first configuration of the first plan.
        assertEquals(lConfig, lWindow.getConfiguration());

        File lCsv = sDir.resolve("config.csv").toFile();
        // The column name includes its HTML markup, and table lookup matches it exactly.
        runWithFile(tableAction("<html>Export<br>Config", 0), lCsv);
        Configuration.ModifiableConfiguration lRead = ConfigurationIO.importConfiguration(lCsv, MsaInstrumentModel.getInstance());
        Configuration lPlanned = lConfig.getShutterConfig();
        assertTrue(MsaInstrumentModel.getInstance().shutterCount() > 0);
        // Only shutters open in the plan are checked; the state of closed shutters in the CSV is
        // not compared.
        for (int i = 0; i < MsaInstrumentModel.getInstance().shutterCount(); i++) {
            var lShutter = MsaInstrumentModel.getInstance().getShutter(i);
            if (lPlanned.getShutterState(lShutter) == ShutterState.OPEN) {
                assertEquals(ShutterState.OPEN, lRead.getShutterState(lShutter));
            }
        }
    }

    /**
     * For the selected plan the Targets table lists the primaries of its exposures and Timing shows
     * its timing; a pointing's Send to Aladin hands its targets to the host, which makes a VOTable of them.
     */
    @Test
    @Order(5)
    void targetsTimingAndAladin() throws Exception {
        Plan lPlan = sPlans.getPlans().get(0);
        onEdt(() -> sPlans.getPlanSelectionModel().setSelectedPlans(List.of(lPlan)));
        waitFor(() -> table("Weight") != null && table("Weight").getRowCount() > 0);
        // The primaries are the targets of each exposure that are also drivers of that exposure's
        // configuration.
        Set<Integer> lPrimaries = new HashSet<>();
        for (PlannedConfiguration lConfig : lPlan.getConfigs()) {
            lConfig.getExposures().forEach(e -> e.getTargetSet().stream().filter(lConfig.getDrivers()::contains)
                    .forEach(t -> lPrimaries.add(t.getId())));
        }
        JTable lTargets = table("Weight");
        Set<Object> lShown = new HashSet<>();
        // Column 0 of the Targets table is compared as a set of IDs, so row order and repeats do
        // not matter.
        for (int i = 0; i < lTargets.getRowCount(); i++) {
            lShown.add(lTargets.getModel().getValueAt(i, 0));
        }
        assertEquals(lPrimaries, lShown);
        assertFalse(lPlan.getTimingInfo().isEmpty());
        // Some text area must show the plan's timing text exactly.
        assertTrue(find(sUi, JTextArea.class).stream().anyMatch(a -> lPlan.getTimingInfo().equals(a.getText())));

        MptUIContext lContext = JwstMptHost.forProposal(sProposal).getContext();
        MptUiActions lHost = lContext.getActionProvider();
        List<Object> lSent = new ArrayList<>();
        // The private provider is replaced by a proxy. The proxy records the arguments of
        // viewSources and forwards every other call to the original host.
        Field lProvider = MptUIContext.class.getDeclaredField("fActionProvider");
        lProvider.setAccessible(true);
        lProvider.set(lContext, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MptUiActions.class},
                (p, m, a) -> m.getName().equals("viewSources") ? lSent.addAll(Arrays.asList(a)) : m.invoke(lHost, a)));
        // The finally block puts the real provider back even if the action throws, so later tests
        // use the real host.
        try {
            onEdt(() -> tableAction("<html>Send to<br> Aladin", 0).actionPerformed(null));
        } finally {
            lProvider.set(lContext, lHost);
        }
        PlannedExposure lExposure = lPlan.getConfigs().get(0).getExposures().get(0);
        // The second argument of viewSources is the exposure's target set and the first is the
        // string passed to toVoTable.
        assertEquals(lExposure.getTargetSet(), lSent.get(1));
        @SuppressWarnings("unchecked")
        String lTable = JwstAladinSources.toVoTable((String) lSent.get(0), (Collection<? extends Source>) lSent.get(1));
        // Splitting on <TR> gives one more piece than there are rows, hence the minus one.
        assertEquals(lExposure.getTargetSet().size(), lTable.split("<TR>").length - 1);
        assertTrue(lTable.contains("<TD>" + lExposure.getTargetSet().iterator().next().getName() + "</TD>"), lTable);
    }

    /**
     * Describe Plan(s) opens a frame with the plan's description; Replan brings the planner tab
     * forward with the settings the plan was made with.
     */
    @Test
    @Order(6)
    void describeAndReplan() throws Exception {
        Plan lPlan = sPlans.getPlans().get(0);
        onEdt(() -> sPlans.getPlanSelectionModel().setSelectedPlans(List.of(lPlan)));
        onEdt(() -> button("Describe Plan(s)").doClick());
        // The description frame is found by its title, which is "Plan: " followed by the plan
        // name.
        JFrame lPopup = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JFrame f && f.getTitle().equals("Plan: plan A"))
                .map(JFrame.class::cast).findFirst().orElseThrow();
        String lText = find(lPopup.getContentPane(), JTextArea.class).get(0).getText();
        assertFalse(lPlan.getDescription().isEmpty());
        // The frame's text must begin with the description and may hold more after it.
        assertTrue(lText.startsWith(lPlan.getDescription()), lText);

        // The planner's settings are changed first, so that Replan's restoring of them can be
        // seen.
        onEdt(() -> {
            type(sPlanner.getPlanModel(), PlanModel.PLAN_NAME, "plan B");
            type(sPlanner.getGratingFilterModel(), GratingFilterModel.GRATING_FILTER, "G235M/F170LP");
        });
        assertEquals(List.of("plan B", "G235M/F170LP"), List.of(sPlanner.getPlanModel().getPlanName(),
                sPlanner.getGratingFilterModel().getProperty(GratingFilterModel.GRATING_FILTER).getValueAsString()));
        // Replan on row 0 must select the planner tab at index 0 and restore plan A's name and
        // grating.
        onEdt(() -> tableAction("Replan", 0).actionPerformed(null));
        assertEquals(0, find(sUi, JTabbedPane.class).get(0).getSelectedIndex());
        assertEquals("plan A", sPlanner.getPlanModel().getPlanName());
        assertEquals("G140M/F100LP", sPlanner.getGratingFilterModel().getProperty(GratingFilterModel.GRATING_FILTER).getValueAsString());
    }

    /** Saved with the proposal, the plans come back in the planning context of the reopened file, ready to replan. */
    @Test
    @Order(7)
    void plansKeptWithTheProposal() throws Exception {
        File lFile = sDir.resolve("saved.apt").toFile();
        // The plans are saved with the proposal and loaded back with it.
        sProposal.save(lFile);
        JwstProposalSpecification lReopened = (JwstProposalSpecification) TinaDocument.load(lFile);
        List<Plan> lPlans = JwstMptHost.forProposal(lReopened).getContext().mpt().getPlans();
        assertEquals(List.of("plan A"), lPlans.stream().map(Plan::getName).toList());
        assertEquals(sPlans.getPlans().get(0).getConfigs().size(), lPlans.get(0).getConfigs().size());
        assertEquals("plan A", lPlans.get(0).getPlannerSpecification().getPlanName());
        // Once dropped, the reopened proposal is not kept by its planning host.
        WeakReference<JwstProposalSpecification> lDropped = new WeakReference<>(lReopened);
        lReopened = null;
        lPlans = null;
        // System.gc is only a request, so it is retried up to 50 times with 20 ms pauses, about
        // one second.
        for (int i = 0; i < 50 && lDropped.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(lDropped.get());
    }

    /** When no field has guide stars, the message names that reason. */
    @Test
    @Order(8)
    void failedPlanNamesTheReason() throws Exception {
        MptUIContext lContext = JwstMptHost.forProposal(sProposal).getContext();
        MptUiActions lHost = lContext.getActionProvider();
        Field lProvider = MptUIContext.class.getDeclaredField("fActionProvider");
        lProvider.setAccessible(true);
        // The proxy's guide star service answers false for every field, and all other calls go to
        // the real host.
        lProvider.set(lContext, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MptUiActions.class},
                (p, m, a) -> m.getName().equals("getGuideStarService") ? (GuideStarService) x -> false : m.invoke(lHost, a)));
        // In batch mode the failure message is printed, so System.out is captured to read it.
        PrintStream lOut = System.out;
        ByteArrayOutputStream lPrinted = new ByteArrayOutputStream();
        System.setOut(new PrintStream(lPrinted, true));
        try {
            onEdt(() -> type(sPlanner.getPlanModel(), PlanModel.PLAN_NAME, "plan C"));
            waitFor(() -> button("Generate Plan").isEnabled());
            onEdt(() -> button("Generate Plan").doClick());
            waitFor(() -> lPrinted.toString().contains("Message: No plan was made: No field that holds primaries has guide stars"));
        } finally {
            System.setOut(lOut);
            lProvider.set(lContext, lHost);
        }
    }

    /** Replan brings back the plan's nod count, also when the planner has another slitlet meanwhile. */
    @Test
    @Order(9)
    void replanKeepsTheNodCount() throws Exception {
        PointingSetup lPointing = sPlanner.getPointingSetup();
        // The specification is taken out of the event-thread lambda through this holder.
        AtomicReference<PlannerSpecification<?, ?>> lSpec = new AtomicReference<>();
        onEdt(() -> {
            type(sPlanner.getSlitSetup(), SlitSetup.SLITLET, "THREE_SHUTTER");
            type(lPointing, PointingSetup.SHOULD_NOD, "true");
            type(lPointing, PointingSetup.NUMBER_OF_NODS, "2");
            // The snapshot holds three-shutter slitlets and 2 nods. The slitlet is then changed,
            // so replanning has to bring back the nods from a planner set to another slitlet.
            lSpec.set(sPlanner.getSpecification());
            type(sPlanner.getSlitSetup(), SlitSetup.SLITLET, "FIVE_SHUTTER");
        });
        onEdt(() -> sPlans.getPlanSelectionModel().sendToPlanner(lSpec.get()));
        assertEquals(2, lPointing.numberOfNods());
    }

    /** When the PCG fails for a new aperture PA, theta is not left at the old angle's value. */
    @Test
    @Order(10)
    void failedThetaIsNotKept() throws Exception {
        AperturePA lApa = sPlanner.getApaModel();
        onEdt(() -> type(lApa, AperturePA.APERTURE_PA, "100"));
        waitFor(() -> !lApa.isComputing() && lApa.getTheta().isPresent());
        System.setProperty("pcg.server", "http://localhost:1/pcg");
        try {
            onEdt(() -> type(lApa, AperturePA.APERTURE_PA, "120"));
            waitFor(() -> !lApa.isComputing());
            // After the failure theta must be empty rather than still holding the value for 100.
            assertTrue(lApa.getTheta().isEmpty(), lApa.getTheta().toString());
        } finally {
            System.setProperty("pcg.server", "http://localhost:" + sPcg.getAddress().getPort() + "/pcg");
        }
    }

    // Helpers ///////////////////////////////////////////////////////////////////////////////////

    private static void type(TinaDocumentElement iElement, String iField, String iText) {
        // This sets the property from text, as a form field does; the tests call it inside onEdt.
        iElement.getProperty(iField).setValueFromString(iText);
    }

    /** The texts of the error diagnostics of the planner tab. */
    private static List<String> errors() {
        // The diagnostics are read on the event thread. A checked failure is rethrown unchecked,
        // so the helper can be used inside conditions and lambdas.
        List<String> lErrors = new ArrayList<>();
        try {
            onEdt(() -> sPlanner.getDiagnosticsIncludingChildren().stream()
                    .filter(d -> d.getSeverity() == Diagnostic.ERROR).forEach(d -> lErrors.add(d.getText())));
        } catch (Exception lException) {
            throw new IllegalStateException(lException);
        }
        return lErrors;
    }

    private static AbstractButton button(String iText) {
        // Returns the first button whose text is exactly iText; it throws NoSuchElementException
        // if there is none.
        return find(sUi, AbstractButton.class).stream().filter(b -> iText.equals(b.getText())).findFirst().orElseThrow();
    }

    /** The table of the plans tab having a column of that name, or null. */
    private static JTable table(String iColumn) {
        // Returns the first table in depth-first component order that has a column of that name.
        for (JTable lTable : find(sUi, JTable.class)) {
            for (int i = 0; i < lTable.getColumnCount(); i++) {
                if (iColumn.equals(lTable.getColumnName(i))) {
                    return lTable;
                }
            }
        }
        return null;
    }

    /**
     * Action columns hold Action objects in their cells. The table for iColumn is expected to
     * exist.
     */
    private static Action tableAction(String iColumn, int iRow) {
        JTable lTable = table(iColumn);
        for (int i = 0; i < lTable.getColumnCount(); i++) {
            if (iColumn.equals(lTable.getColumnName(i))) {
                return (Action) lTable.getValueAt(iRow, i);
            }
        }
        throw new IllegalArgumentException(iColumn);
    }

    /** Runs the action, choosing iFile in the file dialog it opens. */
    private static void runWithFile(Action iAction, File iFile) throws Exception {
        AtomicReference<Throwable> lFailure = new AtomicReference<>();
        // invokeLater is used because the action blocks in the modal file dialog. invokeAndWait
        // would hold this thread until the dialog closed, and this thread is the one that must
        // close it.
        SwingUtilities.invokeLater(() -> {
            try {
                iAction.actionPerformed(null);
            } catch (Throwable lThrowable) {
                lFailure.set(lThrowable);
            }
        });
        JFileChooser lChooser = null;
        // Polls every 100 ms for up to 10 seconds for a showing window that contains a file
        // chooser.
        long lEnd = System.currentTimeMillis() + 10000;
        while (lChooser == null && System.currentTimeMillis() < lEnd) {
            Thread.sleep(100);
            for (Window lWindow : Window.getWindows()) {
                if (lWindow.isShowing() && !find(lWindow, JFileChooser.class).isEmpty()) {
                    lChooser = find(lWindow, JFileChooser.class).get(0);
                }
            }
        }
        // An effectively final copy, so the lambda below can use it.
        JFileChooser lFound = lChooser;
        assertTrue(lFound != null, "no file dialog");
        // Approving the selection closes the dialog and lets the action go on with iFile.
        onEdt(() -> {
            lFound.setSelectedFile(iFile);
            lFound.approveSelection();
        });
        // An empty task waits until the event thread has run what was queued before it, including
        // the rest of the action.
        onEdt(() -> { });
        // A failure inside the action is rethrown on the test thread.
        if (lFailure.get() != null) {
            throw new AssertionError(lFailure.get());
        }
    }

    private static List<String> texts(Container iRoot) {
        // A null label text becomes an empty string and the others are trimmed, so section names
        // match exactly.
        return find(iRoot, JLabel.class).stream().map(JLabel::getText).map(t -> t == null ? "" : t.trim())
                .collect(Collectors.toList());
    }

    /**
     * Searches depth-first, listing each component before its descendants; get(0) on the result is
     * the first such component in that order.
     */
    private static <T> List<T> find(Container iRoot, Class<T> iClass) {
        List<T> lFound = new ArrayList<>();
        for (Component lComponent : iRoot.getComponents()) {
            if (iClass.isInstance(lComponent)) {
                lFound.add(iClass.cast(lComponent));
            }
            if (lComponent instanceof Container lContainer) {
                lFound.addAll(find(lContainer, iClass));
            }
        }
        return lFound;
    }

    private static Object field(Object iObject, String iName) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, not at its superclasses.
        java.lang.reflect.Field lField = iObject.getClass().getDeclaredField(iName);
        lField.setAccessible(true);
        return lField.get(iObject);
    }

    private static void onEdt(ThrowingRunnable iRunnable) throws Exception {
        // On the event thread the task runs directly, since invokeAndWait cannot be called from
        // that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            iRunnable.run();
            return;
        }
        AtomicReference<Exception> lFailure = new AtomicReference<>();
        // Exceptions are carried back and rethrown on the calling thread. Errors such as failed
        // assertions reach the caller wrapped by invokeAndWait in an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                iRunnable.run();
            } catch (Exception lException) {
                lFailure.set(lException);
            }
        });
        if (lFailure.get() != null) {
            throw lFailure.get();
        }
    }

    private static void waitFor(BooleanSupplier iCondition) throws Exception {
        // The condition is evaluated on the event thread every 100 ms, for up to 30 seconds.
        long lEnd = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < lEnd) {
            AtomicReference<Boolean> lMet = new AtomicReference<>(false);
            SwingUtilities.invokeAndWait(() -> lMet.set(iCondition.getAsBoolean()));
            if (lMet.get()) {
                return;
            }
            Thread.sleep(100);
        }
        // The timeout message includes the planner's current errors to show why the condition
        // failed.
        throw new AssertionError("Condition not met in time; errors " + errors());
    }

    /**
     * A Runnable whose body may throw checked exceptions.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }
}
