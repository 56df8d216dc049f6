/*
 * Runs the program end to end on the example JWST proposal: the file is copied into a temporary
 * directory and opened in a window through the controller. Then, all on the Swing event thread, a
 * visit is added from the Edit menu, its duration is set through the form, the Visit Planner's
 * view of the visits is checked, the proposal is saved and reloaded from disk, and an empty JWST
 * proposal is created. Menus and items are reached by position, so a change in menu order changes
 * what the test clicks. findWindow polls the open frames for the window by its title, and
 * fieldAfterLabel walks the component tree to find a form field.
 */
package edu.belsavel.jwst.apt.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;
import edu.belsavel.jwst.apt.model.JwstObservation;
import edu.belsavel.jwst.apt.model.JwstProposalSpecification;
import edu.belsavel.jwst.apt.model.JwstVisit;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.visitplanner.VpTool;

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

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The example JWST proposal opened in the program, edited through the tree and a form, saved,
 * and its visits seen by the Visit Planner.
 */
class JwstProposalWindowTest {

    @Test
    void exampleOpensEditsAndSavesAndItsVisitsReachTheVisitPlanner(@TempDir Path iDir) throws Exception {
        File lFile = iDir.resolve("jwst.apt").toFile();
        // The example is read from basedir, or from the working directory when that property is
        // unset, and copied so that File > Save later writes to the temporary copy and leaves the
        // example untouched.
        Files.copy(new File(System.getProperty("basedir", "."), "examples/jwst-example.apt").toPath(), lFile.toPath());
        AptController lController = new AptController();
        // get(0) takes the first registered Visit Planner tool and throws if the controller has
        // none.
        VpTool lVpTool = lController.getToolsOfType(VpTool.class).get(0);
        SwingUtilities.invokeAndWait(() -> lController.openWindow(List.of(lFile)));
        // The title is "APT - " followed by the file name; findWindow returns null if no such
        // window shows in time.
        JFrame lWindow = findWindow("APT - jwst.apt");

        // Failed assertions thrown here come back from invokeAndWait wrapped in an
        // InvocationTargetException, which still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            TinaContext lContext = lController.getContext();
            JwstProposalSpecification lProposal = (JwstProposalSpecification) lContext.getDocuments().get(0);
            JMenu lFileMenu = lWindow.getJMenuBar().getMenu(0);

            // Edit > Add on an observation adds a visit, which becomes the lead; its form edits it.
            JwstObservation lObservation = lProposal.getObservations().getChildren(JwstObservation.class).get(0);
            lContext.setSelections(new TinaDocumentElement[]{lObservation});
            JMenu lAdd = (JMenu) lWindow.getJMenuBar().getMenu(1).getMenuComponent(0);
            lAdd.setSelected(true);
            assertEquals("New Visit", lAdd.getItem(0).getText());
            lAdd.getItem(0).doClick();
            JwstVisit lVisit = assertInstanceOf(JwstVisit.class, lContext.getLeadDocumentElement());
            // After the save, this visit is the one read back at index 2 of the proposal's visits.
            assertEquals("1:3", lVisit.getID());
            JTextField lDuration = fieldAfterLabel(lWindow, JwstVisit.DURATION);
            lDuration.setText("1200");
            // setText alone fires no action event; postActionEvent sends the one Enter would, and
            // the assertion below relies on the form applying the value then, storing 1000 times
            // the typed number (1200 -> 1200000).
            lDuration.postActionEvent();
            assertEquals(1200000L, lVisit.getDuration());

            // The Visit Planner works on JWST proposals and sees all their visits as PCG visits.
            assertTrue(lVpTool.isEnabled());
            lContext.setSelections(new TinaDocumentElement[]{lProposal.getObservations()});
            List<VpVisit> lVisits = lVpTool.getSelectedVisits();
            // List equality also checks order, so the tool must return the visits in the
            // proposal's own order.
            assertEquals(lProposal.getVisits(), lVisits);
            assertTrue(lVisits.stream().allMatch(v -> v.getStPreferredVisitInterface() == PcgVpVisit.class));

            // File > Save writes the edits to the file.
            ((JMenuItem) lFileMenu.getItem(4)).doClick();
            // The lambda cannot throw the checked IOException, so it is rethrown unchecked below.
            try {
                JwstProposalSpecification lSaved = (JwstProposalSpecification) TinaDocument.load(lFile);
                assertEquals(1200000L, lSaved.getVisits().get(2).getDuration());
                // assertSame shows the loaded after-link points at the very visit object at index
                // 1, not at an equal copy.
                assertSame(lSaved.getVisits().get(1), lSaved.getAfterLinks().iterator().next().getFirstVisit());
            } catch (IOException lException) {
                throw new UncheckedIOException(lException);
            }

            // File > New > JWST Proposal adds an empty JWST proposal.
            JMenu lNew = (JMenu) lFileMenu.getItem(0);
            // Every item titled "JWST Proposal" is clicked; if none is found, no document is added
            // and the count check fails.
            for (int i = 0; i < lNew.getItemCount(); i++) {
                if (lNew.getItem(i).getText().equals("JWST Proposal")) {
                    lNew.getItem(i).doClick();
                }
            }
            assertEquals(2, lContext.getDocuments().size());
            assertInstanceOf(JwstProposalSpecification.class, lContext.getDocuments().get(1));
            lWindow.dispose();
        });
    }

    private static JFrame findWindow(String iTitle) throws Exception {
        // A one-element array holds the result because the lambda can only capture effectively
        // final locals; the loop retries every 100 ms up to 100 times, about ten seconds, and
        // stops as soon as a frame is set.
        JFrame[] lFrame = new JFrame[1];
        for (int i = 0; i < 100 && lFrame[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Frame lCandidate : Frame.getFrames()) {
                    // Frames are read on the event thread; if several showing frames share the
                    // title, the last one listed wins.
                    if (lCandidate.isShowing() && lCandidate.getTitle().equals(iTitle)) {
                        lFrame[0] = (JFrame) lCandidate;
                    }
                }
            });
        }
        return lFrame[0];
    }

    /** The text field that follows the label of the field on the shown form. */
    private static JTextField fieldAfterLabel(Container iWindow, String iLabel) {
        // The tree is flattened depth-first, parent before children, so "after" means later in
        // that order; if a matching label has no text field after it, the search goes on to the
        // next matching label.
        List<Component> lComponents = new ArrayList<>();
        collect(iWindow, lComponents);
        for (int i = 0; i < lComponents.size(); i++) {
            if (lComponents.get(i) instanceof JLabel lLabel && iLabel.equals(lLabel.getText())) {
                for (Component lNext : lComponents.subList(i + 1, lComponents.size())) {
                    if (lNext instanceof JTextField lField) {
                        return lField;
                    }
                }
            }
        }
        throw new AssertionError("No field " + iLabel + " on the form");
    }

    private static void collect(Component iComponent, List<Component> oComponents) {
        oComponents.add(iComponent);
        if (iComponent instanceof Container lContainer) {
            for (Component lChild : lContainer.getComponents()) {
                collect(lChild, oComponents);
            }
        }
    }
}
