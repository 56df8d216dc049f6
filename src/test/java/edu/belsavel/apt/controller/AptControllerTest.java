/*
 * Exercises AptController through its three entry points: runBatch on files, main with a file
 * name, and openWindow on a new controller with or without registered tools. A window is opened
 * asynchronously, then findWindow polls until a frame with the expected title shows. All further
 * checks run inside invokeAndWait on the event thread, using find to walk the component tree. The
 * tests share JVM-wide state: the static controller, the batch-mode flags, system properties and
 * the TaskManager singleton. Each test resets what it changes in a finally block or disposes its
 * window, so later tests start clean.
 */
package edu.belsavel.apt.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import edu.belsavel.hst.apt.model.HstFixedTarget;
import edu.belsavel.hst.apt.model.HstProposalInformation;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.roman.apt.model.RomanFixedTarget;
import edu.belsavel.stubs.catalogs.CatalogStandIn;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.BatchTool;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.tasks.InterruptTaskEvent;
import edu.belsavel.utilities.tasks.InterruptTaskListener;
import edu.belsavel.utilities.tasks.TaskManager;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AptControllerTest {

    /** A tool for HST documents that batch-processes the proposal information. */
    static class FakeTool extends AbstractTinaToolController implements BatchTool {
        /**
         * Records each element handed to batchProcess, in call order, so the test can compare it
         * with the document's HstProposalInformation children.
         */
        final List<TinaDocumentElement> fProcessed = new ArrayList<>();

        /**
         * Sets the inherited name fields; the short name "FAKE" is the tab title the test later
         * selects with indexOfTab.
         */
        FakeTool() {
            fToolName = "Fake Tool";
            fToolShortName = "FAKE";
        }

        @Override
        public Icon getToolIcon() {
            return null;
        }

        @Override
        public boolean isDocumentTypeSupported(List<String> iDocumentTypes) {
            // Answers true only when the type list holds the HST observatory name, which is why
            // the tool counts as enabled for the HST proposal the test opens.
            return iDocumentTypes.contains(TinaDocument.ObservatoryName.HST.toString());
        }

        @Override
        public JComponent getNewView(int iLocation) {
            return new JLabel("fake view");
        }

        @Override
        public JComponent[] getToolMenus() {
            return new JComponent[]{new JMenuItem("Fake Action")};
        }

        @Override
        public Class[] getBatchProcessingClasses() {
            // Limits batch processing to HstProposalInformation elements; the test expects exactly
            // those children to reach batchProcess.
            return new Class[]{HstProposalInformation.class};
        }

        @Override
        public void startingBatchProcess(List<TinaDocumentElement> iElements) {
        }

        @Override
        public void batchProcess(TinaDocumentElement iElement) {
            fProcessed.add(iElement);
        }

        @Override
        public void endingBatchProcess(List<TinaDocumentElement> iElements) {
        }
    }

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds), for a showing frame whose title
     * equals iTitle, checking on the event thread. It returns null if none appears, so the caller
     * then fails on first use. The one-element array lets the lambda store its result, since
     * captured locals must be effectively final.
     */
    private static JFrame findWindow(String iTitle) throws Exception {
        JFrame[] lFrame = new JFrame[1];
        for (int i = 0; i < 100 && lFrame[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame lCandidate : Frame.getFrames()) {
                    if (lCandidate.isShowing() && lCandidate.getTitle().equals(iTitle)) {
                        // Assumes the matching frame is a JFrame; if several match, the last one
                        // in getFrames order wins.
                        lFrame[0] = (JFrame) lCandidate;
                    }
                }
            });
        }
        return lFrame[0];
    }

    /**
     * Depth-first and pre-order: the component itself comes first, then each child's subtree in
     * getComponents order. So get(0) is the outermost, earliest match, which the tests rely on
     * when they take the first JTabbedPane or JButton.
     */
    private static <T extends Component> List<T> find(Component iComponent, Class<T> iClass) {
        List<T> lFound = new ArrayList<>();
        if (iClass.isInstance(iComponent)) {
            lFound.add(iClass.cast(iComponent));
        }
        if (iComponent instanceof Container lContainer) {
            for (Component lChild : lContainer.getComponents()) {
                lFound.addAll(find(lChild, iClass));
            }
        }
        return lFound;
    }

    /**
     * runBatch returns 0 for a file holding a saved proposal and 1 for a plain-text file. Batch
     * mode is switched off in finally so later tests open windows normally.
     */
    @Test
    void batchOnASavedProposalSavesItAndExitsZero(@TempDir Path iDir) throws Exception {
        File lFile = iDir.resolve("proposal.apt").toFile();
        new HstProposalSpecification().save(lFile);
        File lNoProposal = Files.writeString(iDir.resolve("notes.apt"), "no proposal").toFile();

        try {
            assertEquals(0, AptController.runBatch(List.of(lFile)));
            // The option-pane batch flag is still set after runBatch returns.
            assertTrue(TinaOptionPane.sIsBatch);
            // Reloading shows the batch run left the file readable as an HST proposal.
            assertInstanceOf(HstProposalSpecification.class, TinaDocument.load(lFile));
            assertEquals(1, AptController.runBatch(List.of(lNoProposal)));
        } finally {
            AbstractTinaController.setBatchMode(false);
        }
    }

    @Test
    void mainOpensTheWindowWithTheNamedProposal(@TempDir Path iDir) throws Exception {
        File lFile = iDir.resolve("proposal.apt").toFile();
        new HstProposalSpecification().save(lFile);

        AptController.main(new String[]{lFile.getPath()});
        JFrame lWindow = findWindow("APT - proposal.apt");

        SwingUtilities.invokeAndWait(() -> {
            JMenu lFileMenu = lWindow.getJMenuBar().getMenu(0);
            List<String> lItems = new ArrayList<>();
            // getItem gives null for separators, so these are skipped and only item texts are
            // collected.
            for (int i = 0; i < lFileMenu.getItemCount(); i++) {
                if (lFileMenu.getItem(i) != null) {
                    lItems.add(lFileMenu.getItem(i).getText());
                }
            }
            // The clicks below depend on this order: index 0 is New and index 4 is Save.
            assertEquals(List.of("New", "Open...", "Close", "Save", "Save As...", "Quit"), lItems);

            // The context comes from the static controller that main created.
            TinaContext lContext = AbstractTinaController.getController().getContext();
            TinaDocument lDocument = lContext.getDocuments().get(0);
            assertEquals(lFile, lDocument.getFile());

            // The lead element's form is shown beside the tree.
            TinaDocumentElement lInformation = lDocument.getChildren().get(0);
            lContext.setSelections(new TinaDocumentElement[]{lInformation});
            // Selecting the information element puts a form with at least one text component into
            // the window.
            assertTrue(find(lWindow, JTextComponent.class).size() > 0);

            // File > Save writes the edited proposal to its file.
            lInformation.getProperty("Title").setValueFromString("Saved title");
            ((JMenuItem) lFileMenu.getItem(4)).doClick();
            try {
                TinaDocument lSaved = TinaDocument.load(lFile);
                assertEquals("Saved title", lSaved.getChildren().get(0).getProperty("Title").getValueAsString());
            } catch (IOException lException) {
                // The lambda is a Runnable and cannot throw the checked IOException, so it is
                // rethrown unchecked.
                throw new UncheckedIOException(lException);
            }

            // File > New > HST Proposal adds an empty HST proposal.
            ((JMenuItem) ((JMenu) lFileMenu.getItem(0)).getMenuComponent(0)).doClick();
            assertEquals(2, lContext.getDocuments().size());
            HstProposalSpecification lNew = (HstProposalSpecification) lContext.getDocuments().get(1);

            // Edit > Add offers the lead element's creation actions; the new element becomes the lead.
            lContext.setSelections(new TinaDocumentElement[]{lNew.getTargets()});
            JMenu lAdd = (JMenu) lWindow.getJMenuBar().getMenu(1).getMenuComponent(0);
            // The items are read only after the menu is selected, as when a user opens it.
            lAdd.setSelected(true);
            assertEquals("New Fixed Target", lAdd.getItem(0).getText());
            lAdd.getItem(0).doClick();
            assertInstanceOf(HstFixedTarget.class, lContext.getLeadDocumentElement());
            // The new target is created under the folder that was selected.
            assertSame(lNew.getTargets(), lContext.getLeadDocumentElement().getParent());

            // In a new Roman proposal the new target is selected, not its folder that has just become visible.
            ((JMenuItem) ((JMenu) lFileMenu.getItem(0)).getMenuComponent(3)).doClick();
            // This selects the whole document, not its targets folder.
            lContext.setSelections(new TinaDocumentElement[]{lContext.getDocuments().get(2)});
            // JMenu.setSelected only fires a change when the state differs, so the menu is cleared
            // first to get a fresh selection for the new lead.
            lAdd.setSelected(false);
            lAdd.setSelected(true);
            assertEquals("New Fixed Target", lAdd.getItem(0).getText());
            lAdd.getItem(0).doClick();
            assertInstanceOf(RomanFixedTarget.class, lContext.getLeadDocumentElement());
            lWindow.dispose();
        });
    }

    /**
     * The tool is registered before openWindow, so the window is built with it.
     */
    @Test
    void registeredToolsAreShownEnabledForTheirDocumentsAndRunInBatch(@TempDir Path iDir) throws Exception {
        File lFile = iDir.resolve("tools.apt").toFile();
        new HstProposalSpecification().save(lFile);
        FakeTool lTool = new FakeTool();
        AptController lController = new AptController();
        lController.registerTool(lTool);
        SwingUtilities.invokeLater(() -> lController.openWindow(List.of(lFile)));
        JFrame lWindow = findWindow("APT - tools.apt");

        SwingUtilities.invokeAndWait(() -> {
            assertTrue(lTool.isEnabled());
            JTabbedPane lTabs = find(lWindow, JTabbedPane.class).get(0);
            // Selecting the "FAKE" tab is what makes the tool active.
            lTabs.setSelectedIndex(lTabs.indexOfTab("FAKE"));
            assertTrue(lTool.isActive());
            // The form above the tools gets its share of the height from the start.
            JSplitPane lFormAndTools = (JSplitPane) lTabs.getParent();
            // The divider must sit below half the height, so the form gets the larger share; the
            // failure message shows both numbers.
            assertTrue(lFormAndTools.getDividerLocation() > lFormAndTools.getHeight() / 2, lFormAndTools.getDividerLocation() + " of " + lFormAndTools.getHeight());
            JMenu lToolsMenu = lWindow.getJMenuBar().getMenu(2);
            // The tool's menus land as the last component of the third menu-bar menu (index 2), a
            // submenu whose first item is "Fake Action".
            int lLast = lToolsMenu.getMenuComponentCount() - 1;
            assertEquals("Fake Action", ((JMenu) lToolsMenu.getMenuComponent(lLast)).getItem(0).getText());

            TinaDocument lDocument = lController.getContext().getDocuments().get(0);
            // Runs the batch tools directly on the open document, with no batch file involved.
            lController.runBatchTools(lDocument);
            assertEquals(lDocument.getChildren(HstProposalInformation.class), lTool.fProcessed);
            lWindow.dispose();
        });
    }

    /** The line under the window shows the tools' status issues with the proposal, and drops them once dealt with. */
    @Test
    void statusLineShowsTheToolsIssuesUntilTheyAreDealtWith(@TempDir Path iDir) throws Exception {
        // Sets lisp.programs to the stubs directory under basedir, or under the working directory
        // when basedir is unset.
        System.setProperty("lisp.programs", new File(System.getProperty("basedir", "."), "stubs").getAbsolutePath());
        File lFile = iDir.resolve("status.apt").toFile();
        // Works on a temp copy so the example file itself is never changed.
        Files.copy(new File(System.getProperty("basedir", "."), "examples/hst-example.apt").toPath(), lFile.toPath());
        AptController lController = new AptController();
        SwingUtilities.invokeLater(() -> lController.openWindow(List.of(lFile)));
        JFrame lWindow = findWindow("APT - status.apt");
        // With more than one issue, the label joins them with two spaces.
        waitForLabel(lWindow, "The Orbit Planner needs to be run.  The BOT requires processing.");
        // The greedy ".*  " removes everything up to the last double space. So the joined text
        // reduces to "The BOT requires processing.", and a label holding just that issue passes
        // unchanged.
        JLabel lIssues = find(lWindow, JLabel.class).stream().filter(l -> "The BOT requires processing.".equals(l.getText().replaceAll(".*  ", ""))).findFirst().orElseThrow();
        // The Details button sits in the same parent as the issue label; its tooltip names visit
        // 02.
        JButton lDetails = find(lIssues.getParent(), JButton.class).get(0);
        assertTrue(lDetails.isEnabled() && lDetails.getToolTipText().contains("Visit(s) 02 contain exposures"), lDetails.getToolTipText());

        // The Bright Object Tool run on the visit with the ACS/SBC exposure, its catalogs answered by the stand-in.
        HttpServer lCatalogs = CatalogStandIn.start(0);
        System.setProperty("bot.catalog.url", "http://localhost:" + lCatalogs.getAddress().getPort());
        // Set only for the BOT run. The finally block resets it together with the catalog property
        // and server, so no later test inherits them.
        TinaOptionPane.sIsBatch = true;
        try {
            HstProposalSpecification lProposal = (HstProposalSpecification) lController.getContext().getDocuments().get(0);
            SwingUtilities.invokeAndWait(() -> {
                // Index 1 is the proposal's second visit.
                lController.getContext().setSelections(new TinaDocumentElement[]{lProposal.getVisits().getChildren().get(1)});
                JTabbedPane lTabs = find(lWindow, JTabbedPane.class).get(0);
                lTabs.setSelectedIndex(lTabs.indexOfTab("BOT"));
                find(lTabs.getSelectedComponent(), JButton.class).stream().filter(b -> "Update".equals(b.getText())).findFirst().orElseThrow().doClick();
            });
            // Once the BOT update is done, only the Orbit Planner issue should remain.
            waitForLabel(lWindow, "The Orbit Planner needs to be run.");
        } finally {
            TinaOptionPane.sIsBatch = false;
            System.clearProperty("bot.catalog.url");
            lCatalogs.stop(0);
            SwingUtilities.invokeAndWait(lWindow::dispose);
        }
    }

    /** Waits until one of the window's labels reads iText. */
    private static void waitForLabel(JFrame iWindow, String iText) throws Exception {
        // Up to 50 checks, 200 ms apart (about ten seconds); the assertion message is the expected
        // text.
        boolean[] lFound = {false};
        for (int i = 0; i < 50 && !lFound[0]; i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> lFound[0] = find(iWindow, JLabel.class).stream().anyMatch(l -> iText.equals(l.getText())));
        }
        assertTrue(lFound[0], iText);
    }

    /** The window's task line names a registered task, and Stop asks it to stop. */
    @Test
    void stopAsksTheRunningTasksToStop(@TempDir Path iDir) throws Exception {
        File lFile = iDir.resolve("stop.apt").toFile();
        new HstProposalSpecification().save(lFile);
        AptController lController = new AptController();
        SwingUtilities.invokeLater(() -> lController.openWindow(List.of(lFile)));
        JFrame lWindow = findWindow("APT - stop.apt");
        List<InterruptTaskEvent> lRequests = new ArrayList<>();
        // Every interrupt request the TaskManager sends is appended to lRequests.
        InterruptTaskListener lTask = lRequests::add;
        TaskManager.getInstance().registerTask(lTask, "Updating the display");
        try {
            // Waits 1.2 seconds so the window has time to show the task before the check.
            Thread.sleep(1200);
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(find(lWindow, JLabel.class).stream().anyMatch(l -> "Updating the display".equals(l.getText())));
                find(lWindow, JButton.class).stream().filter(b -> "Stop".equals(b.getText())).findFirst().orElseThrow().doClick();
                // A single Stop click must give exactly one request to the single registered task.
                assertEquals(1, lRequests.size());
                lWindow.dispose();
            });
        } finally {
            // Unregistered in finally so the singleton does not keep the listener after the test.
            TaskManager.getInstance().unregisterTask(lTask);
        }
    }
}
