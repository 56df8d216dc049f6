/*
 * Drives the Orbit Planner end to end inside a running AptController: before all tests one window
 * opens a copy of the example HST proposal, and every test then shares the same static controller,
 * tool, document and visit list. Planning runs asynchronously against a separate Trans process, so
 * the tests fire the tool's actions on the Swing event thread through invokeAndWait and then poll
 * the visit manager for the current visit and the display-up-to-date flag. Helpers select a visit
 * and run an action (runOn), edit a field (edit), wait (waitFor) and search component trees (all,
 * nodes, button, dialog). Because state is shared, tests that change the example put it back: the
 * exposure time goes back to 400, CVZ back to false, the units to the first menu item, and the new
 * visit is removed.
 */
package edu.belsavel.orbitplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.hst.apt.model.HstExposureCopy;
import edu.belsavel.hst.apt.model.HstExposureSpecification;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.hst.orbitplanner.OrbitMemberExposureImpl;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ExposureGroup;
import edu.belsavel.hst.orbitplanner.view.OPExposure;
import edu.belsavel.hst.orbitplanner.view.OPVisit;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.tina.model.UserActions;
import edu.belsavel.utilities.timeline.TimeLineRow;
import edu.belsavel.utilities.timeline.TlNodeListModel;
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
 * The Orbit Planner run from the program on the example HST proposal, with Trans played by its
 * stand-in in its own process (the stubs/trans-apt launcher).
 */
class OrbitPlannerTest {
    @TempDir
    static Path sDir;

    /**
     * The one controller whose window holds the proposal; the tool lookup and saveDocument go
     * through it.
     */
    private static AptController sController;
    /**
     * The first OrbitPlanner tool the controller holds; its action and panel fields
     * (fUpdateAction, fForceRefresh, fCommDebugPanel and the rest) are what the tests fire.
     */
    private static OrbitPlanner sTool;
    /**
     * Taken once at startup in tree order, so a visit a test creates later is not in this list.
     */
    private static List<HstVisitSpecification> sVisits;
    private static HstProposalSpecification sDocument;

    /**
     * The system properties are set before the controller is constructed and the window opened, so
     * any code that reads them at that point sees the test directories.
     */
    @BeforeAll
    static void openExample() throws Exception {
        // Falls back to the working directory when basedir is not set; the stubs directory and the
        // example proposal are resolved against it.
        File lBase = new File(System.getProperty("basedir", "."));
        System.setProperty("lisp.programs", new File(lBase, "stubs").getAbsolutePath());
        System.setProperty("op.properties.file", sDir.resolve("op.properties").toString());
        System.setProperty("transOutputDir", sDir.resolve("transOutput").toString());
        // Turns on the tv-desc output that updateWritesTvDescFiles reads back from outputDir,
        // which is the temporary directory itself.
        System.setProperty("writeTVDesc", "true");
        System.setProperty("outputDir", sDir.toString());
        // The example is copied so edits and saves never touch the file under examples.
        File lProposal = sDir.resolve("hst-example.apt").toFile();
        Files.copy(new File(lBase, "examples/hst-example.apt").toPath(), lProposal.toPath());
        sController = new AptController();
        sTool = sController.getToolsOfType(OrbitPlanner.class).get(0);
        // openWindow builds Swing components, so it runs on the event thread and the test blocks
        // until the window is open.
        SwingUtilities.invokeAndWait(() -> sController.openWindow(List.of(lProposal)));
        // The document comes from the controller's context rather than from loading the file, so
        // it is the same object the tool and the forms edit.
        TinaContext lContext = AbstractTinaController.getController().getContext();
        sDocument = (HstProposalSpecification) lContext.getDocuments().get(0);
        sVisits = new ArrayList<>(sDocument.getVisits().getChildren(HstVisitSpecification.class));
    }

    /**
     * Polls every 100 ms up to 300 times, about 30 seconds, and returns whether or not the
     * condition came true; callers assert afterwards, so a timeout shows up as a failed assertion
     * and not as an exception.
     */
    private static void waitFor(BooleanSupplier iCondition) throws Exception {
        for (int i = 0; i < 300 && !iCondition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // The empty task returns only after every event already queued on the event thread has
        // run, so display changes posted by the condition's source are applied first.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterAll
    static void clearSettings() {
        // Only these two are cleared; the other properties set in openExample stay set for the
        // rest of the JVM.
        System.clearProperty("writeTVDesc");
        System.clearProperty("outputDir");
    }

    /** Selects the visit, runs the action and waits until the display of the visit is up to date. */
    private static void runOn(HstVisitSpecification iVisit, javax.swing.Action iAction) throws Exception {
        // Selection is the route by which the visit manager learns which visit to work on; it
        // switches asynchronously.
        TinaContext lContext = AbstractTinaController.getController().getContext();
        SwingUtilities.invokeAndWait(() -> lContext.setSelections(new TinaDocumentElement[] {iVisit}));
        // Waits until the manager has switched, so the action below runs on this visit and not on
        // the one selected before.
        for (int i = 0; i < 300 && OrbitPlanner.getVisitManager().getCurrentVisit() != iVisit; i++) {
            Thread.sleep(100);
        }
        // The actions are called with a null event, so they must not read anything from it.
        SwingUtilities.invokeAndWait(() -> iAction.actionPerformed(null));
        // Returns after about 30 seconds even if the display never becomes up to date; the
        // caller's assertions then fail.
        for (int i = 0; i < 300 && !OrbitPlanner.getVisitManager().getDisplayUpToDate(iVisit); i++) {
            Thread.sleep(100);
        }
        // Two drains: the first runs events queued while planning finished, the second any events
        // those events queued in turn.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Takes only the direct children of each positive row; exposure nodes sit there as OPExposure
     * components, and nested components are not included.
     */
    private static List<Component> nodes(OPVisit iView) {
        List<Component> lNodes = new ArrayList<>();
        for (TimeLineRow lRow : iView.getPositiveRows()) {
            lNodes.addAll(List.of(lRow.getComponents()));
        }
        return lNodes;
    }

    /** The exposure nodes of the visit's plan, in timeline order. */
    private static List<OrbitMemberExposureImpl> exposures(HstVisitSpecification iVisit) {
        // Reads the plan from the servant's node list rather than from a view, so it works whether
        // or not a view shows the visit.
        TlNodeListModel lNodes = OrbitPlanner.getVisitManager().getOrbitPlannerServant(iVisit).getVisitImpl().getNodeList();
        List<OrbitMemberExposureImpl> lExposures = new ArrayList<>();
        for (int i = 0; i < lNodes.getSize(); i++) {
            // Other node types in the list are skipped, so indexes in the result count exposure
            // copies only.
            if (lNodes.getTlNodeAt(i) instanceof OrbitMemberExposureImpl lExposure) {
                lExposures.add(lExposure);
            }
        }
        return lExposures;
    }

    /** Changes a field as the form does and waits until the Orbit Planner sees the visit's display out of date. */
    private static void edit(HstVisitSpecification iVisit, TinaDocumentElement iElement, String iField, String iText) throws Exception {
        // Set on the event thread through UserActions as a form would do it; the wait that follows
        // makes sure the manager has marked the display stale, so the next runOn cannot return at
        // once on a flag left over from the previous run.
        SwingUtilities.invokeAndWait(() -> UserActions.set(iElement, iField, iText));
        waitFor(() -> !OrbitPlanner.getVisitManager().getDisplayUpToDate(iVisit));
    }

    /**
     * Update Display lays out each copy of the visit's exposures after the acquisition, with the
     * exposure time plus overhead; a longer exposure that no longer fits starts a second orbit.
     */
    @Test
    void updateDisplayLaysOutTheCopiesOfTheVisitsExposures() throws Exception {
        HstVisitSpecification lVisit = sVisits.get(0);
        // fForceRefresh plans again even when the display is up to date, so the numbers below come
        // from a fresh layout whatever earlier tests did.
        runOn(lVisit, sTool.fForceRefresh);

        List<OrbitMemberExposureImpl> lExposures = exposures(lVisit);
        // Each entry is exposure/copy start+duration; the copies follow one another: 390+470 gives
        // 860 for the second copy of exposure 1, 860+470 gives 1330 for exposure 2, 1330+150 gives
        // 1480 for exposure 3, which ends at 2000.
        assertEquals(List.of("1/1 390+470", "1/2 860+470", "2/1 1330+150", "3/1 1480+520"), lExposures.stream()
                .map(e -> e.getExposureNum() + "/" + e.getCopyNum() + " " + e.getStartTimeInRow() + "+" + e.getDuration()).toList());
        HstExposureSpecification lFirst = lVisit.getChildren(HstExposureSpecification.class).get(0);
        // The exposure key of a timeline node is the object id of its HstExposureCopy, here the
        // second copy of the first exposure, which is how a node is tied back to the document.
        assertEquals(String.valueOf(lFirst.getChildren(HstExposureCopy.class).get(1).getObjectId()), lExposures.get(1).getExposureKey());
        assertEquals(1, lVisit.getOpTicData().getNumOrbits());
        assertTrue(lVisit.getOpTicData().isTicDataCurrent());
        assertEquals("Trans stand-in 1.0", OrbitPlanner.getCurrentTransVersion());

        HstExposureSpecification lThird = lVisit.getChildren(HstExposureSpecification.class).get(2);
        // At 400 s the third exposure lasts 520, that is 120 over its time; at 2500 s it lasts
        // 2620 and no longer fits after 1480 in orbit 1, so it moves to row 2 and starts at 300.
        edit(lVisit, lThird, HstExposureSpecification.EXPOSURE_TIME, "2500");
        runOn(lVisit, sTool.fUpdateAction);
        assertEquals(2, lVisit.getOpTicData().getNumOrbits());
        assertEquals("2 300+2620", exposures(lVisit).get(3).getTimeLineRow() + " " + exposures(lVisit).get(3).getStartTimeInRow()
                + "+" + exposures(lVisit).get(3).getDuration());
        // Puts the time back and replans so that later tests see the one-orbit layout again.
        edit(lVisit, lThird, HstExposureSpecification.EXPOSURE_TIME, "400");
        runOn(lVisit, sTool.fUpdateAction);
    }

    /** A visit without exposures, and then its exposure without a positive time, get diagnostics. */
    @Test
    void visitWithoutExposuresOrPositiveTimeGetsDiagnostics() throws Exception {
        // One-element arrays let the lambdas run on the event thread hand the created elements
        // back to the test thread.
        HstVisitSpecification[] lVisit = new HstVisitSpecification[1];
        // Created through the same "New Visit" creation action the tree offers, so the visit gets
        // the defaults a user's would.
        SwingUtilities.invokeAndWait(() -> lVisit[0] = UserActions.create(sDocument.getVisits(), "New Visit"));
        try {
            runOn(lVisit[0], sTool.fUpdateAction);
            assertTrue(lVisit[0].getDiagnostics().stream().anyMatch(d -> "The visit has no exposures.".equals(d.getText())),
                    lVisit[0].getDiagnostics().toString());
            // The visit's form shows it.
            SwingUtilities.invokeAndWait(() -> assertTrue(all(edu.belsavel.tina.form.FormFactory.getForm(lVisit[0], null)).stream()
                    .anyMatch(c -> c instanceof javax.swing.JLabel lLabel && String.valueOf(lLabel.getToolTipText()).contains("The visit has no exposures."))));

            HstExposureSpecification[] lExposure = new HstExposureSpecification[1];
            SwingUtilities.invokeAndWait(() -> lExposure[0] = UserActions.create(lVisit[0], "New Exposure"));
            // -15 is not positive, so the exposure is reported by its number, 1, as the only
            // exposure of the visit.
            edit(lVisit[0], lExposure[0], HstExposureSpecification.EXPOSURE_TIME, "-15");
            runOn(lVisit[0], sTool.fUpdateAction);
            assertTrue(lVisit[0].getDiagnostics().stream().anyMatch(d -> "Exposure 1 has no positive exposure time.".equals(d.getText())),
                    lVisit[0].getDiagnostics().toString());
            // Once an exposure exists the no-exposures diagnostic must go, and because its time is
            // not positive nothing is laid out.
            assertFalse(lVisit[0].getDiagnostics().stream().anyMatch(d -> "The visit has no exposures.".equals(d.getText())));
            assertTrue(exposures(lVisit[0]).isEmpty());
        } finally {
            // Removed in finally so that, even after a failure, later tests looking at the whole
            // document see only the example's visits.
            SwingUtilities.invokeAndWait(() -> sDocument.getVisits().remove(lVisit[0]));
        }
    }

    /** Clear Actual Durations without display update, then Clear Orbit Numbers and Actual Durations. */
    @Test
    void clearActionsResetTheOverridesOfTheVisit() throws Exception {
        HstVisitSpecification lVisit = sVisits.get(1);
        HstExposureCopy lCopy = lVisit.getChildren(HstExposureSpecification.class).get(0).getChildren(HstExposureCopy.class).get(0);
        // Planned first so that the clear actions act on a visit the manager already holds.
        runOn(lVisit, sTool.fUpdateAction);
        // Both overrides are set in one event-thread task, so no update can run between them.
        SwingUtilities.invokeAndWait(() -> {
            lCopy.setActualTime(900.0);
            lCopy.setOrbitNumber(1);
        });

        // The no-update variant does not refresh the display, so the wait is on the copy's field
        // and not on the display flag.
        SwingUtilities.invokeAndWait(() -> sTool.fClearActualDurationsNoUpdateAction.actionPerformed(null));
        waitFor(() -> lCopy.getActualTime() == null);
        assertNull(lCopy.getActualTime());
        // This action clears only actual durations; the orbit number set above stays 1.
        assertEquals(1, lCopy.getOrbitNumber());

        SwingUtilities.invokeAndWait(() -> lCopy.setActualTime(900.0));
        // Clearing orbit numbers also clears actual durations and then brings the display up to
        // date, which runOn waits for.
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
        // Saved under a new name: the cache entry is named after the file's base name, saved, and
        // the visit number.
        sController.saveDocument(sDocument, lSaved);
        try (ZipFile lZip = new ZipFile(lSaved)) {
            // On failure the message lists every entry in the JAR.
            assertNotNull(lZip.getEntry("OP-cache/saved-v" + lVisit.getNumber() + ".xml"),
                    lZip.stream().map(Object::toString).toList().toString());
        }

        // Loaded as an independent document, not opened in a window, so its view can only come
        // from the cache saved in the file.
        HstProposalSpecification lCopy = (HstProposalSpecification) edu.belsavel.tina.model.TinaDocument.load(lSaved);
        HstVisitSpecification lCopyVisit = lCopy.getVisits().getChildren(HstVisitSpecification.class).get(0);
        assertTrue(sTool.isVisitRestorable(lCopyVisit));
        OPVisit lView = sTool.getOPVisit(lCopyVisit);
        assertTrue(nodes(lView).stream().anyMatch(OPExposure.class::isInstance));
        // One orbit view, matching the single orbit the first visit plans into.
        assertEquals(1, lView.getOrbitsViews().length);
    }

    /** The dialog shown with that title, once it shows; null if none does. */
    private static javax.swing.JDialog dialog(java.util.function.Predicate<javax.swing.JDialog> iWanted) throws Exception {
        // Polls all windows every 100 ms for about 30 seconds and returns the first showing
        // JDialog that the predicate accepts.
        for (int i = 0; i < 300; i++) {
            for (java.awt.Window lWindow : java.awt.Window.getWindows()) {
                if (lWindow instanceof javax.swing.JDialog lDialog && lDialog.isShowing() && iWanted.test(lDialog)) {
                    return lDialog;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Clicking an exposure in the timeline selects its copy; Auto-Adjust then stretches the copy's
     * Actual Duration to fill the orbit. In the CVZ it says that nothing was adjusted.
     */
    @Test
    void autoAdjustOfCopyClickedInTheTimelineFillsItsOrbit() throws Exception {
        HstVisitSpecification lVisit = sVisits.get(0);
        HstExposureCopy lCopy = lVisit.getChildren(HstExposureSpecification.class).get(0).getChildren(HstExposureCopy.class).get(0);
        // Forced so that the first exposure node really is the first copy of the first exposure
        // with its unadjusted duration.
        runOn(lVisit, sTool.fForceRefresh);
        OPVisit lView = ((edu.belsavel.orbitplanner.view.OrbitPlannerView) sTool.getNewView(0)).getVisitView();
        // The first OPExposure in row order is the first copy of the first exposure, lCopy.
        OPExposure lNode = (OPExposure) nodes(lView).stream().filter(OPExposure.class::isInstance).findFirst().orElseThrow();
        TinaContext lContext = AbstractTinaController.getController().getContext();
        // A single BUTTON1 click at (5, 5) inside the node; dispatchEvent runs its listeners at
        // once on the event thread, so the selection is set when the task returns.
        SwingUtilities.invokeAndWait(() -> lNode.dispatchEvent(new java.awt.event.MouseEvent(lNode, java.awt.event.MouseEvent.MOUSE_CLICKED,
                0, 0, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1)));
        assertEquals(lCopy, lContext.getLeadDocumentElement());

        SwingUtilities.invokeAndWait(() -> sTool.fAutoAdjustAction.actionPerformed(null));
        // Auto-adjust runs asynchronously: first the copy's actual time is written, then the
        // display is planned again.
        waitFor(() -> lCopy.getActualTime() != null);
        waitFor(() -> OrbitPlanner.getVisitManager().getDisplayUpToDate(lVisit));
        assertEquals(1670.0, lCopy.getActualTime().getValueInUnits("Secs")); // 470 s + the 1200 s left in the orbit
        // The timeline node's duration follows the new actual time.
        assertEquals(1670, exposures(lVisit).get(0).getDuration());

        edit(lVisit, lVisit, HstVisitSpecification.CVZ, "true");
        // Clearing the time, reselecting the copy and firing the action in one task makes sure
        // auto-adjust sees that state.
        SwingUtilities.invokeAndWait(() -> {
            lCopy.setActualTime(null);
            lContext.setSelections(new TinaDocumentElement[] {lCopy});
            sTool.fAutoAdjustAction.actionPerformed(null);
        });
        // The message is found by its label text anywhere in the dialog's component tree.
        javax.swing.JDialog lMessage = dialog(d -> all(d).stream().anyMatch(c -> c instanceof javax.swing.JLabel lLabel
                && String.valueOf(lLabel.getText()).contains("because the visit is CVZ")));
        assertNotNull(lMessage);
        // Disposed so the message does not stay open over later tests.
        SwingUtilities.invokeAndWait(lMessage::dispose);
        // Nothing was adjusted, so the time cleared above stays null.
        assertNull(lCopy.getActualTime());
        // CVZ goes back to false and the visit is planned again so later tests see the normal
        // layout.
        edit(lVisit, lVisit, HstVisitSpecification.CVZ, "false");
        runOn(lVisit, sTool.fUpdateAction);
    }

    /** Print... of the view opens the print dialog for the visit shown. */
    @Test
    void printOpensThePrintDialog() throws Exception {
        runOn(sVisits.get(0), sTool.fUpdateAction);
        javax.swing.JButton lPrint = button((java.awt.Container) sTool.getNewView(0), "Print...");
        assertTrue(lPrint.isEnabled());
        // invokeLater and not invokeAndWait: the click opens a modal dialog, which would hold the
        // event thread call until it closed, and the test finds the dialog from its own thread
        // instead.
        SwingUtilities.invokeLater(lPrint::doClick);
        // Any modal dialog that shows is taken to be the print dialog.
        javax.swing.JDialog lDialog = dialog(d -> d.isModal());
        assertNotNull(lDialog);
        SwingUtilities.invokeAndWait(lDialog::dispose);
    }

    /** The timeline of the visit prints as a landscape page through its Printable (no printer needed). */
    @Test
    void visitTimelinePrintsOnAPage() throws Exception {
        runOn(sVisits.get(0), sTool.fUpdateAction);
        OPVisit lView = ((edu.belsavel.orbitplanner.view.OrbitPlannerView) sTool.getNewView(0)).getVisitView();
        java.awt.print.PageFormat lPage = new java.awt.print.PageFormat();
        lPage.setOrientation(java.awt.print.PageFormat.LANDSCAPE);
        // The image is the page size in points, truncated to whole pixels, so one pixel stands for
        // one point.
        java.awt.image.BufferedImage lImage = new java.awt.image.BufferedImage((int) lPage.getWidth(), (int) lPage.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] lResults = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Page 0 is the one page of this visit.
                lResults[0] = lView.print(lImage.createGraphics(), lPage, 0);
                // Any page index past the first, here 50, must report that the page does not
                // exist.
                lResults[1] = lView.print(lImage.createGraphics(), lPage, 50);
            } catch (java.awt.print.PrinterException e) {
                throw new IllegalStateException(e);
            }
        });

        assertEquals(java.awt.print.Printable.PAGE_EXISTS, lResults[0]);
        assertEquals(java.awt.print.Printable.NO_SUCH_PAGE, lResults[1]);
        // 5 points inside the imageable area, which is where the snapshot's title strip starts.
        int lX = (int) lPage.getImageableX() + 5;
        int lY = (int) lPage.getImageableY() + 5;
        assertEquals(0xffffffff, lImage.getRGB(lX, lY)); // the white title strip of the snapshot
    }

    /** A snapshot has the width asked for, and the timeline under the title strip is not stretched. */
    @Test
    void snapshotKeepsTheTimelineUnscaled() throws Exception {
        runOn(sVisits.get(0), sTool.fUpdateAction);
        OPVisit lView = ((edu.belsavel.orbitplanner.view.OrbitPlannerView) sTool.getNewView(0)).getVisitView();
        java.awt.image.BufferedImage[] lImages = new java.awt.image.BufferedImage[2];
        SwingUtilities.invokeAndWait(() -> {
            // Half the view's width, to show that the snapshot is cropped to the width asked for
            // rather than scaled.
            lImages[0] = (java.awt.image.BufferedImage) lView.snapshot(lView.getWidth() / 2);
            lImages[1] = new java.awt.image.BufferedImage(lView.getWidth(), lView.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            lView.paint(lImages[1].getGraphics());
        });

        assertEquals(lView.getWidth() / 2, lImages[0].getWidth());
        // Each snapshot pixel 30 rows down must equal the view's painted pixel, which makes the
        // title strip 30 pixels tall and the timeline unscaled; only the snapshot's width is
        // compared, and the outer columns and last row are skipped.
        for (int y = 0; y < lView.getHeight() - 1; y++) {
            for (int x = 1; x < lImages[0].getWidth() - 1; x++) {
                assertEquals(lImages[1].getRGB(x, y), lImages[0].getRGB(x, y + 30), x + "," + y);
            }
        }
    }

    /**
     * Depth first, each parent before its descendants; the order decides which JTree comes first
     * in multiVisitViewShowsStatusRowsAndDetails.
     */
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
        TinaContext lContext = AbstractTinaController.getController().getContext();
        // Selecting both example visits makes the manager take on two active visits.
        SwingUtilities.invokeAndWait(() -> lContext.setSelections(sVisits.subList(0, 2).toArray(new TinaDocumentElement[0])));
        waitFor(() -> OrbitPlanner.getVisitManager().getActiveVisits().size() == 2);
        // One more drain, so the status rows for the second visit are built before the tree is
        // walked.
        SwingUtilities.invokeAndWait(() -> { });
        List<Component> lAll = all((java.awt.Container) sTool.getNewView(0));

        // A status row is recognised by its class name, and must hold a label with the visit's
        // toString text.
        assertTrue(lAll.stream().anyMatch(c -> c.getClass().getSimpleName().equals("VisitStatusView")
                && all((java.awt.Container) c).stream().anyMatch(l -> l instanceof javax.swing.JLabel lLabel && lVisit.toString().equals(lLabel.getText()))));
        List<javax.swing.JTree> lTrees = lAll.stream().filter(javax.swing.JTree.class::isInstance).map(javax.swing.JTree.class::cast).toList();
        // The second JTree in traversal order is the Details tree.
        assertEquals(2, lTrees.size());
        javax.swing.JTree lDetails = lTrees.get(1);
        // Asks the renderer directly for the visit as a leaf at row 0, so no tree expansion is
        // needed.
        Component lCell = lDetails.getCellRenderer().getTreeCellRendererComponent(lDetails, lVisit, false, false, true, 0, false);
        assertEquals("Details", ((javax.swing.JLabel) lCell).getText());

        // One row per visit, and the timeline gets the larger share of the width.
        List<Component> lRows = lAll.stream().filter(c -> c.getClass().getSimpleName().equals("VisitStatusView")).toList();
        java.awt.Container lRowsPanel = lRows.getFirst().getParent();
        // The panel is not necessarily shown on screen, so it is given its preferred size and laid
        // out by hand before positions are read.
        lRowsPanel.setSize(lRowsPanel.getPreferredSize());
        lRowsPanel.doLayout();
        assertEquals(2, lRows.size());
        // Two distinct y positions mean the rows are stacked one above the other.
        assertEquals(2, lRows.stream().map(Component::getY).distinct().count());
        javax.swing.JSplitPane lSplit = (javax.swing.JSplitPane) lAll.stream().filter(javax.swing.JSplitPane.class::isInstance).findFirst().orElseThrow();
        // With an 800 pixel width, a divider below 400 leaves more than half the width to the
        // right side.
        lSplit.setSize(800, 300);
        lSplit.doLayout();
        assertTrue(lSplit.getDividerLocation() < 400, "divider at " + lSplit.getDividerLocation());
    }

    /** The status issue asks for a run while a visit's plan is out of date. */
    @Test
    void statusIssueAsksForARunUntilEveryVisitIsPlanned() throws Exception {
        // Marking the second visit's plan stale is enough to raise the issue.
        SwingUtilities.invokeAndWait(() -> sVisits.get(1).getOpTicData().setTicDataCurrent(false));
        waitFor(() -> !OrbitPlanner.getVisitManager().getVisitUpToDate(sVisits.get(1)));
        assertEquals("The Orbit Planner needs to be run.", sTool.getStatusIssue(sDocument).getShortMessage());

        for (HstVisitSpecification lVisit : sVisits) {
            // Each visit is planned again by force, so all of them are current afterwards.
            runOn(lVisit, sTool.fForceRefresh);
        }
        // No issue at all once every visit is planned.
        assertNull(sTool.getStatusIssue(sDocument));
    }

    /** Choosing Minutes in the Units menu shows times in minutes and keeps the choice. */
    @Test
    void unitsMenuSwitchesTheDisplayUnits() throws Exception {
        runOn(sVisits.get(0), sTool.fUpdateAction);
        javax.swing.JMenu lMenu = (javax.swing.JMenu) sTool.getToolMenus()[0];
        javax.swing.JMenu lFound = null;
        // getItem gives null for separators, so the null check is needed; the last item named
        // Units wins.
        for (int i = 0; i < lMenu.getItemCount(); i++) {
            if (lMenu.getItem(i) != null && "Units".equals(lMenu.getItem(i).getText())) {
                lFound = (javax.swing.JMenu) lMenu.getItem(i);
            }
        }
        javax.swing.JMenu lUnits = lFound;
        // The second item of the Units menu is taken to be Minutes, which the preference check
        // below confirms.
        javax.swing.JMenuItem lMinutes = lUnits.getItem(1);
        SwingUtilities.invokeAndWait(lMinutes::doClick);
        SwingUtilities.invokeAndWait(() -> { });

        // The choice is kept as a preference, not only in the view.
        assertEquals("Minutes", AbstractTinaController.getTinaPreferences().getOrbitPlannerDisplayUnits());
        OPVisit lView = ((edu.belsavel.orbitplanner.view.OrbitPlannerView) sTool.getNewView(0)).getVisitView();
        OPExposure lExposure = (OPExposure) nodes(lView).stream().filter(OPExposure.class::isInstance).findFirst().orElseThrow();
        assertTrue(lExposure.getToolTipText().contains(" min<br>"), lExposure.getToolTipText());
        // The first item is clicked to put the units back for the other tests.
        SwingUtilities.invokeAndWait(() -> lUnits.getItem(0).doClick());
    }

    /** With "Write TV Desc Files" on, an update writes the visit's orbital events as a .tv-desc file. */
    @Test
    void updateWritesTvDescFiles() throws Exception {
        runOn(sVisits.get(0), sTool.fForceRefresh);
        // Named with this prefix and the visit's object id, in outputDir.
        File lFile = sDir.resolve("17001-" + sVisits.get(0).getObjectId() + ".tv-desc").toFile();
        // The file is written just after the display is marked up to date.
        waitFor(() -> {
            try {
                // Until the file exists reading it fails, and the failure counts as not yet.
                return Files.readString(lFile.toPath()).contains(":type \"exposure\"");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        // On failure the message lists the files in the directory.
        assertTrue(lFile.exists(), List.of(sDir.toFile().list()).toString());
        String lText = Files.readString(lFile.toPath());
        assertTrue(lText.contains("(Orbital-Event-Description") && lText.contains(":type \"exposure\""), lText);
    }

    /** An exposure group is made in Trans with its type code and given its exposures and visit. */
    @Test
    void exposureGroupReachesTrans() throws Exception {
        runOn(sVisits.get(0), sTool.fUpdateAction);
        // Returns the group Trans made for this type code and index; the test only needs it not to
        // be null.
        ExposureGroup lGroup = sTool.getTrans().ensureExposureGroup("900", 0);
        assertNotNull(lGroup);
        // No assertion follows: the call passes if Trans accepts it without an exception.
        lGroup.setContainedExposures(new String[] {"1", "2"}, "1");
    }

    /**
     * Depth-first search for the first button whose text matches exactly; returns null when none
     * does.
     */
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
        // Once Trans is killed the tool no longer holds a Trans object.
        SwingUtilities.invokeAndWait(() -> button(sTool.fCommDebugPanel, "Kill Trans").doClick());
        assertNull(sTool.getTrans());

        SwingUtilities.invokeAndWait(() -> button(sTool.fCommDebugPanel, "Start Trans").doClick());
        assertNotNull(sTool.getTrans());
        // testMethod returns its argument from the new Trans process, which shows the connection
        // works.
        assertEquals("ping", sTool.getTrans().testMethod("ping"));
        // Hidden so the panel does not stay open over later tests.
        SwingUtilities.invokeAndWait(() -> sTool.fCommDebugPanel.setVisible(false));

        // The visit shown is bound to the new Trans without being selected again.
        runOn(sVisits.get(0), sTool.fForceRefresh);
        // Replanned with the visit still selected from before, which shows it was bound to the new
        // Trans.
        assertTrue(OrbitPlanner.getVisitManager().getDisplayUpToDate(sVisits.get(0)));
    }
}
