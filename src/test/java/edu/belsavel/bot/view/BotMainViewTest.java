/*
 * Drives the Bright Object Tool's Swing view end to end against the example proposal. A @BeforeAll
 * opens the document once, builds the view on the event thread and activates the tool, and every
 * test shares that controller, tool and view. Helpers pick an exposure by zero-based visit and
 * exposure index, select it, switch to the GSC2 (tab 0) or GALEX (tab 1) panel and press Update,
 * then poll until a new summary object appears and no check thread is alive. File dialogs are
 * driven by clicking on a later event, then finding and approving the showing JFileChooser.
 * Because the state is shared, documents opened and results made by one test stay visible to the
 * others.
 */
package edu.belsavel.bot.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import edu.belsavel.apt.controller.AptController;
import edu.belsavel.apt.model.toolinterfaces.ExposureExtentProvider;
import edu.belsavel.bot.tool.BotGalexResult;
import edu.belsavel.bot.tool.BotGalexResultSummary;
import edu.belsavel.bot.tool.BotPrintUtilities;
import edu.belsavel.bot.tool.BotResultStore;
import edu.belsavel.bot.tool.BotResultSummary;
import edu.belsavel.bot.tool.BotTool;
import edu.belsavel.hst.apt.model.HstExposureCopy;
import edu.belsavel.hst.apt.model.HstExposureSpecification;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.stubs.catalogs.CatalogStandIn;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.view.TinaOptionPane;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Bright Object Tool run from the program on the example HST proposal, its catalogs answered
 * by the catalog stand-in. Messages go to standard output (batch option pane), so the proper
 * motion question takes its default answer.
 */
class BotMainViewTest {
    /**
     * Static so all tests share one folder; the proposal is copied here, so default save names
     * land in this folder.
     */
    @TempDir
    static Path sDir;

    private static HttpServer sCatalogs;
    private static AptController sController;
    private static BotTool sTool;
    private static BotMainView sView;
    private static File sFile;

    @BeforeAll
    static void openExample() throws Exception {
        // Port 0 picks a free port; the real port goes into the catalog URL.
        sCatalogs = CatalogStandIn.start(0);
        System.setProperty("bot.catalog.url", "http://localhost:" + sCatalogs.getAddress().getPort());
        System.setProperty("bot.votable", "true");
        // With this flag set, option pane messages go to standard output, where the proper motion
        // test reads the question.
        TinaOptionPane.sIsBatch = true;
        File lBase = new File(System.getProperty("basedir", "."));
        System.setProperty("lisp.programs", new File(lBase, "stubs").getAbsolutePath());
        sFile = sDir.resolve("hst-example.apt").toFile();
        Files.copy(new File(lBase, "examples/hst-example.apt").toPath(), sFile.toPath());
        sController = new AptController();
        sController.openDocument(sFile);
        // Takes the first BotTool the controller registered for the opened document.
        sTool = sController.getToolsOfType(BotTool.class).get(0);
        // Enabling, view creation and activation all run on the event thread, and invokeAndWait
        // makes them finish before any test starts.
        SwingUtilities.invokeAndWait(() -> {
            sTool.setEnabled(true);
            sView = (BotMainView) sTool.getNewView(0);
            sTool.activate();
        });
    }

    @AfterAll
    static void stop() {
        sCatalogs.stop(0);
        TinaOptionPane.sIsBatch = false;
        System.clearProperty("bot.catalog.url");
        System.clearProperty("bot.votable");
    }

    /**
     * Indices are zero-based, so (1, 2) is the third exposure of the second visit, which the
     * tables label "Visit 02/Exp 3".
     */
    private static HstExposureSpecification exposure(HstProposalSpecification iProposal, int iVisit, int iExposure) {
        HstVisitSpecification lVisit = iProposal.getVisits().getChildren(HstVisitSpecification.class).get(iVisit);
        return lVisit.getChildren(HstExposureSpecification.class).get(iExposure);
    }

    private static HstProposalSpecification document() {
        return (HstProposalSpecification) sController.getContext().getDocuments().get(0);
    }

    /**
     * Polls at most 300 times, 100 ms apart (about 30 seconds), and returns even if the condition
     * never held, leaving the caller's assertions to fail. The empty invokeAndWait then drains the
     * event queue, so UI updates posted before the condition turned true have run.
     */
    private static void waitFor(BooleanSupplier iCondition) throws Exception {
        for (int i = 0; i < 300 && !iCondition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static boolean checking() {
        // A check is taken to be running while any live thread's class name contains
        // BotTaskThread.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().contains("BotTaskThread"));
    }

    /**
     * Depth-first and recursive, so a match nested inside another match is found too; each parent
     * comes before its children.
     */
    private static <T extends Component> List<T> find(Container iRoot, Class<T> iClass) {
        List<T> lFound = new ArrayList<>();
        for (Component lChild : iRoot.getComponents()) {
            if (iClass.isInstance(lChild)) {
                lFound.add(iClass.cast(lChild));
            }
            if (lChild instanceof Container lContainer) {
                lFound.addAll(find(lContainer, iClass));
            }
        }
        return lFound;
    }

    private static AbstractButton button(Container iRoot, String iText) {
        // Matches by text prefix and takes the first match in tree order; throws
        // NoSuchElementException when no button matches.
        return find(iRoot, AbstractButton.class).stream().filter(b -> b.getText().startsWith(iText)).findFirst().orElseThrow();
    }

    /** Selects the elements, shows the catalog's tab and presses Update, waiting for the check to end. */
    private static void update(int iTab, TinaDocumentElement... iSelection) throws Exception {
        List<TinaDocumentElement> lSelection = List.of(iSelection);
        // Read before the click so the wait can tell, by identity, when a new summary object has
        // replaced this one.
        List<?> lBefore = summaries(iTab, lSelection);
        // Selection, tab switch and click happen in one event-thread task, so Update sees the new
        // selection and tab.
        SwingUtilities.invokeAndWait(() -> {
            sController.getContext().setSelections(iSelection);
            find(sView, JTabbedPane.class).get(0).setSelectedIndex(iTab);
            button(sView, "Update").doClick();
        });
        waitFor(() -> {
            // Only the first summary is compared. Reading it twice and getting the same object
            // shows it is stable; it must differ from the earlier one, and no check thread may
            // still be running.
            Object lNow = summaries(iTab, lSelection).get(0);
            return lNow == summaries(iTab, lSelection).get(0) && lNow != lBefore.get(0) && !checking();
        });
    }

    private static List<?> summaries(int iTab, List<TinaDocumentElement> iSelection) {
        // Tab 0 is GSC2; any other index reads the GALEX summaries.
        return (iTab == 0) ? sTool.getGsc2SummaryResults(iSelection) : sTool.getGalexSummaryResultsForElements(iSelection);
    }

    private static JTable table(int iTab) {
        // Tables inside the first tabbed pane, in tree order; the index used here equals the tab
        // index.
        return find(find(sView, JTabbedPane.class).get(0), JTable.class).get(iTab);
    }

    /** Presses the button later and approves the file chooser it opens (its default file). */
    private static void pressAndApprove(AbstractButton iButton) throws Exception {
        // invokeLater, because the click opens a modal chooser whose event task does not return
        // until the chooser closes; invokeAndWait would block the test.
        SwingUtilities.invokeLater(iButton::doClick);
        waitFor(() -> chooser() != null);
        // Approves the chooser's default file, which the tests expect beside the open proposal.
        SwingUtilities.invokeAndWait(() -> chooser().approveSelection());
        // Waits for the chooser to close before the caller reads the written file.
        waitFor(() -> chooser() == null);
    }

    private static JFileChooser chooser() {
        for (Window lWindow : Window.getWindows()) {
            // Only showing windows count, so chooser windows that were closed but are still listed
            // are skipped.
            if (lWindow.isShowing() && !find(lWindow, JFileChooser.class).isEmpty()) {
                return find(lWindow, JFileChooser.class).get(0);
            }
        }
        return null;
    }

    /** Presses the button later and approves the file chooser it opens with iFile. */
    private static void pressAndChoose(AbstractButton iButton, File iFile) throws Exception {
        SwingUtilities.invokeLater(iButton::doClick);
        waitFor(() -> chooser() != null);
        SwingUtilities.invokeAndWait(() -> {
            // The file is set before approving, so the save goes to iFile and not the default.
            chooser().setSelectedFile(iFile);
            chooser().approveSelection();
        });
        waitFor(() -> chooser() == null);
    }

    /** The GALEX details dialog of the ACS/SBC exposure, which has one GALEX object. */
    private static BotGalexDetailsDialog galexDetails() throws Exception {
        // Runs a GALEX update, selects row 0 and presses Details; the dialog is a Frame and is
        // found among the showing frames.
        update(1, exposure(document(), 1, 2));
        SwingUtilities.invokeAndWait(() -> {
            table(1).setRowSelectionInterval(0, 0);
            button(sView, "Details").doClick();
        });
        waitFor(() -> List.of(Frame.getFrames()).stream().anyMatch(f -> f instanceof BotGalexDetailsDialog && f.isShowing()));
        return (BotGalexDetailsDialog) List.of(Frame.getFrames()).stream()
                .filter(f -> f instanceof BotGalexDetailsDialog && f.isShowing()).findFirst().orElseThrow();
    }

    private static int printedPages(Component iComponent) throws Exception {
        // Renders page 0 into an offscreen 600 by 800 image, returning 1 if the printable reports
        // that page exists and 0 if not; later pages are not counted.
        BufferedImage lImage = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        return new BotPrintUtilities(iComponent).print(lImage.getGraphics(), new PageFormat(), 0) == Printable.PAGE_EXISTS ? 1 : 0;
    }

    @Test
    void updateFillsTheGsc2AndGalexPanelsForTheSelectedExposure() throws Exception {
        HstExposureSpecification lSbc = exposure(document(), 1, 2);
        // Updates both catalogs for the same exposure, so both panels show it.
        update(0, lSbc);
        update(1, lSbc);

        List<TinaDocumentElement> lContext = List.of(lSbc);
        BotResultSummary lGsc2 = sTool.getGsc2SummaryResults(lContext).get(0);
        BotGalexResultSummary lGalex = sTool.getGalexSummaryResultsForElements(lContext).get(0);
        assertEquals("completed", lGsc2.getStatus());
        assertTrue(lGsc2.getResults().size() > 0, lGsc2.getResults().toString());
        assertTrue(lGalex.isCompleted() && lGalex.isSupported() && lGalex.getResults().size() > 0, lGalex.getStatus());
        // One row, because a single exposure is selected.
        assertEquals(1, table(0).getRowCount());
        assertEquals("completed", table(0).getValueAt(0, 0));
        assertEquals("Visit 02/Exp 3", table(1).getValueAt(0, 4));
        JTable lGalexTable = table(1);
        // The renderer is prepared on the event thread; the assertion requires row 0, column 0 to
        // be drawn in a plain font.
        SwingUtilities.invokeAndWait(() -> assertEquals(Font.PLAIN,
                lGalexTable.prepareRenderer(lGalexTable.getCellRenderer(0, 0), 0, 0).getFont().getStyle()));
    }

    @Test
    void properMotionQuestionTurnsOnProperMotion() throws Exception {
        ExposureExtentProvider lProvider = sTool.getExtentProvider();
        // Turned off first so the check has a reason to ask the question.
        lProvider.setApplyProperMotion(false);
        PrintStream lOut = System.out;
        ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
        // Standard output goes to a buffer during the update, and the finally block restores it
        // even if the update throws.
        System.setOut(new PrintStream(lBytes, true));
        try {
            update(0, exposure(document(), 0, 2));
        } finally {
            System.setOut(lOut);
        }
        // The expected message has a line break between "with" and "proper motion".
        assertTrue(lBytes.toString().contains("has a target with\nproper motion"), lBytes.toString());
        // The default answer must switch on both the provider's setting and the view's check box.
        assertTrue(lProvider.getApplyProperMotion());
        assertTrue(button(sView, "Apply proper motion").isSelected());
    }

    @Test
    void movingTargetIsCheckedAtEachEphemerisPosition() throws Exception {
        HstExposureSpecification lJupiter = exposure(document(), 0, 1);
        update(0, lJupiter);

        BotResultSummary lSummary = sTool.getGsc2SummaryResults(List.of(lJupiter)).get(0);
        assertEquals("completed", lSummary.getStatus());
        // Three extents for the moving target, matching the three EPHEMERIS entries stored on the
        // first exposure copy.
        assertEquals(3, lSummary.getExtentVector().size());
        Map<?, ?> lData = (Map<?, ?>) lJupiter.getChildren(HstExposureCopy.class).get(0).getTemporaryToolData(BotResultStore.BOT_TOOL_DATA);
        assertEquals(3, ((List<?>) lData.get("EPHEMERIS")).size());
    }

    @Test
    void detailsDialogFiltersPrintsAndSaves() throws Exception {
        update(0, exposure(document(), 1, 2));
        SwingUtilities.invokeAndWait(() -> {
            table(0).setRowSelectionInterval(0, 0);
            button(sView, "Details").doClick();
        });
        waitFor(() -> List.of(Frame.getFrames()).stream().anyMatch(f -> f instanceof BotGsc2DetailsDialog && f.isShowing()));
        BotGsc2DetailsDialog lDialog = (BotGsc2DetailsDialog) List.of(Frame.getFrames()).stream()
                .filter(f -> f instanceof BotGsc2DetailsDialog && f.isShowing()).findFirst().orElseThrow();
        JTable lTable = lDialog.getDialogTable().getJTable();
        // Row count before any filter, used to check that filtering removes rows and toggling back
        // restores them.
        int lAll = lTable.getRowCount();
        // Finds the Concern whose file text equals the first row's first cell, and uses its user
        // text after a leading space as the filter button's label prefix.
        String lBox = " " + Stream.of(BotGalexResult.Concern.values())
                .filter(c -> c.getFileText().equals(lTable.getValueAt(0, 0))).findFirst().orElseThrow().getUserText();
        SwingUtilities.invokeAndWait(() -> button(lDialog, lBox).doClick());
        assertTrue(lTable.getRowCount() < lAll, lTable.getRowCount() + " of " + lAll);
        SwingUtilities.invokeAndWait(() -> button(lDialog, lBox).doClick());
        assertEquals(lAll, lTable.getRowCount());

        assertEquals(1, printedPages(lTable));
        // Default names come from the proposal's base name, giving hst-example.bot and, for the
        // VOTable, hst-example.Safe.vot.
        pressAndApprove(lDialog.fSaveButton);
        assertTrue(Files.readString(sDir.resolve("hst-example.bot")).contains("Bright Object"));
        pressAndApprove(lDialog.fSaveVOTButton);
        assertTrue(Files.readString(sDir.resolve("hst-example.Safe.vot")).contains("<VOTABLE"));
        SwingUtilities.invokeAndWait(() -> lDialog.fDoneButton.doClick());
        // Done must close the dialog.
        assertTrue(!lDialog.isShowing());
    }

    @Test
    void galexDetailsFileHoldsTheMagnitudes() throws Exception {
        BotGalexDetailsDialog lDialog = galexDetails();
        File lFile = sDir.resolve("galex.bot").toFile();
        pressAndChoose(lDialog.fSaveButton, lFile);
        SwingUtilities.invokeAndWait(() -> lDialog.fDoneButton.doClick());
        String lText = Files.readString(lFile.toPath());
        // The saved text must hold the magnitude values and must not hold the result class's plain
        // name.
        assertTrue(lText.contains(", *14.14, 12.5,") && !lText.contains("Bot Galex Result"), lText);
    }

    @Test
    void votFilesLandInAFolderWithADot() throws Exception {
        BotGalexDetailsDialog lDialog = galexDetails();
        // A folder named "run.1" checks that the dot in a folder name does not cut the file name:
        // galex.vot yields galex.Health.vot in that folder.
        Files.createDirectories(sDir.resolve("run.1"));
        pressAndChoose(lDialog.fSaveVOTButton, sDir.resolve("run.1/galex.vot").toFile());
        SwingUtilities.invokeAndWait(() -> lDialog.fDoneButton.doClick());
        assertTrue(Files.readString(sDir.resolve("run.1/galex.Health.vot")).contains("GALEX J000521.2-720448"));
    }

    @Test
    void saveNamesKeepTheProposalsFolderWithADot() throws Exception {
        Files.createDirectories(sDir.resolve("v1.2"));
        File lDotted = sDir.resolve("v1.2/dotted.apt").toFile();
        Files.copy(sFile.toPath(), lDotted.toPath());
        // A second proposal in folder "v1.2" is opened and shares the controller with the example
        // document.
        HstProposalSpecification lProposal = (HstProposalSpecification) sController.openDocument(lDotted);
        BotGalexDetailsDialog lDialog = galexDetails();
        update(0, exposure(lProposal, 1, 2));
        // The dialog was opened for the example document, yet after updating the dotted proposal
        // its default name follows that proposal and keeps the full "v1.2" folder.
        assertEquals(sDir.resolve("v1.2/dotted.bot").toString(), lDialog.getDefaultFileName(".bot"));
        SwingUtilities.invokeAndWait(() -> lDialog.fDoneButton.doClick());
        // The summary Save defaults to the .bos name beside the dotted proposal.
        pressAndApprove(button(sView, "Save"));
        assertTrue(Files.exists(sDir.resolve("v1.2/dotted.bos")));
    }

    /** Aladin works a table's Target out from its rows, which fails for one row; it reads a date as time. */
    @Test
    void oneObjectTableForAladinNamesItsTarget() throws Exception {
        HstExposureSpecification lSbc = exposure(document(), 1, 2);
        update(1, lSbc);
        Map<?, ?> lData = (Map<?, ?>) lSbc.getChildren(HstExposureCopy.class).get(0).getTemporaryToolData(BotResultStore.BOT_TOOL_DATA);
        // The GALEX VOTable text is stored on the exposure copy under the key "Health Galex".
        String lTable = (String) lData.get("Health Galex");
        // Splitting on "<TR>" gives one more piece than there are rows, so the expected value of 1
        // means exactly one row.
        assertEquals(1, lTable.split("<TR>").length - 1, lTable);
        assertTrue(lTable.contains("<INFO ID=\"Target\" name=\"Target\" value=\"6.040392-72.077278,rm=1\"/>") && lTable.contains("name=\"Result Date\""), lTable);
    }

    @Test
    void summarySavesToBosAndPrints() throws Exception {
        update(0, exposure(document(), 1, 2));
        pressAndApprove(button(sView, "Save"));
        assertTrue(Files.readString(sDir.resolve("hst-example.bos")).contains("Visit 02/Exp 3"));
        assertEquals(1, printedPages(table(0)));
    }

    @Test
    void resultsAreHandedToTheExposureCopies() throws Exception {
        HstExposureSpecification lSbc = exposure(document(), 1, 2);
        update(0, lSbc);
        update(1, lSbc);
        Map<?, ?> lData = (Map<?, ?>) lSbc.getChildren(HstExposureCopy.class).get(0).getTemporaryToolData(BotResultStore.BOT_TOOL_DATA);
        // The stored exposure time of 100.0 comes from the example exposure.
        assertEquals(100.0, lData.get("EXPOSURE_TIME"));
        assertTrue(!((List<?>) lData.get(BotResultStore.BOT_TOOL_DATA_EXTENTS)).isEmpty());
        // Result keys end in " GSC2" or " Galex", one for each catalog updated above.
        assertTrue(lData.keySet().stream().anyMatch(k -> k.toString().endsWith(" GSC2")), lData.keySet().toString());
        assertTrue(lData.keySet().stream().anyMatch(k -> k.toString().endsWith(" Galex")), lData.keySet().toString());
        assertTrue(lData.containsValue("plus"), lData.keySet().toString());
    }

    @Test
    void statusIssueAsksForTheBotUntilTheSensitiveVisitIsChecked() throws Exception {
        File lOther = sDir.resolve("status.apt").toFile();
        Files.copy(sFile.toPath(), lOther.toPath());
        HstProposalSpecification lProposal = (HstProposalSpecification) sController.openDocument(lOther);
        // A fresh copy that has not been checked reports the issue, and the long message names
        // visit 02.
        assertEquals("The BOT requires processing.", sTool.getStatusIssue(lProposal).getShortMessage());
        assertTrue(sTool.getStatusIssue(lProposal).getLongMessage().startsWith("Visit(s) 02 contain"));
        update(0, exposure(lProposal, 1, 2));
        // Checking that exposure clears the issue, and saving then reloading keeps it cleared, so
        // the check state is stored in the file.
        assertEquals(null, sTool.getStatusIssue(lProposal));
        lProposal.save(lOther);
        assertEquals(null, sTool.getStatusIssue((HstProposalSpecification) TinaDocument.load(lOther)));
    }

    @Test
    void statusIssueStaysWhenTheCatalogCannotBeReached() throws Exception {
        File lOther = sDir.resolve("unreached.apt").toFile();
        Files.copy(sFile.toPath(), lOther.toPath());
        // A target position no other case checks, so the catalog is asked and not the cache.
        try (FileSystem lZip = FileSystems.newFileSystem(lOther.toPath())) {
            Path lXml = lZip.getPath("Document.xml");
            Files.writeString(lXml, Files.readString(lXml).replace("6.022333333333333 -72.08144444444444", "6.03 -72.09"));
        }
        HstProposalSpecification lProposal = (HstProposalSpecification) sController.openDocument(lOther);
        System.setProperty("bot.catalog.url", "http://localhost:1");
        try {
            update(0, exposure(lProposal, 1, 2));
        } finally {
            System.setProperty("bot.catalog.url", "http://localhost:" + sCatalogs.getAddress().getPort());
        }
        // The failed query leaves the summary not completed, and the status issue stays.
        assertTrue(!sTool.getGsc2SummaryResults(List.of(exposure(lProposal, 1, 2))).get(0).isCompleted());
        assertEquals("The BOT requires processing.", sTool.getStatusIssue(lProposal).getShortMessage());
    }
}
