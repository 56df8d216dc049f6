/*
 * Tests AladinTool on the HST example proposal, with RecordingAladin taking the place of Aladin's
 * VOApp. Setup selects the proposal and starts the tool on the FoV thread. The tests then check
 * the VOTables and script commands the tool sent, and they play Aladin's side by calling
 * execCommand on the observer the tool passed to putVOTable. Tool work runs on the FoV thread:
 * each test waits for it with invokeOnFovThread(...).get(), and drain waits for an empty task
 * there so that work queued earlier has run. Further tests cover the pause when the sync probe
 * gets no answer, exposure extents, a JWST visit, and guide star and bright object planes.
 */
package edu.belsavel.aladin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cds.tools.VOApp;
import cds.tools.VOObserver;

import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.hst.apt.model.HstExposureCopy;
import edu.belsavel.fov.model.AllFovMember;
import edu.belsavel.fov.model.FovModel;
import edu.belsavel.hst.apt.model.HstExampleMaker;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Aladin tool on the example proposal, with a recording stand-in for Aladin's VOApp (the real
 * Aladin is checked by hand under Xvfb).
 */
class AladinToolTest {

    /** Records what the tool sends; answers putVOTable as Aladin does, with the plane name it made. */
    static class RecordingAladin implements VOApp {
        /**
         * Synchronized, because the tool adds to these lists on the FoV thread while the test
         * reads them on its own thread; the two fields below are volatile for the same reason.
         */
        final List<String> fCommands = Collections.synchronizedList(new ArrayList<>());
        final List<String> fVoTables = Collections.synchronizedList(new ArrayList<>());
        volatile VOApp fObserver = null;
        /**
         * Milliseconds to block on "sync", to make Aladin look as if it is not answering.
         */
        volatile long fSyncDelay = 0;

        @Override
        public String execCommand(String iCommand) {
            // Only "sync" is delayed, and it is still recorded once the sleep ends.
            if (iCommand.equals("sync") && fSyncDelay > 0) {
                try {
                    Thread.sleep(fSyncDelay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            fCommands.add(iCommand);
            return "";
        }

        @Override
        public String putVOTable(VOApp iObserver, InputStream iIn, String iLabel) {
            try {
                fVoTables.add(new String(iIn.readAllBytes(), StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // This observer is the tool's callback; the tests call execCommand on it to act as
            // Aladin.
            fObserver = iObserver;
            // "Visit 01 Exp 1 Copy 1 [FOV]" comes back as "Visit_01_Exp_1_Copy_1". Labels without
            // the " [FOV]" suffix are returned unchanged.
            return iLabel.endsWith(" [FOV]") ? iLabel.replace(" [FOV]", "").replace(' ', '_') : iLabel;
        }

        @Override
        public String putVOTable(InputStream iIn, String iLabel) {
            // The tool doesn't need answers from the remaining VOApp methods, so they return null
            // or do nothing.
            return null;
        }

        @Override
        public InputStream getVOTable(String iId) {
            return null;
        }

        @Override
        public String putFITS(InputStream iIn, String iLabel) {
            return null;
        }

        @Override
        public InputStream getFITS(String iId) {
            return null;
        }

        @Override
        public void showVOTableObject(String[] iOid) {
        }

        @Override
        public void selectVOTableObject(String[] iOid) {
        }

        @Override
        public void setVisible(boolean iFlag) {
        }

        @Override
        public void addObserver(VOObserver iObserver, int iMask) {
        }
    }

    private static final String FOV1 = "Visit 01 Exp 1 Copy 1 [FOV]";

    private HstProposalSpecification fProposal;
    private AladinTool fTool;
    private RecordingAladin fAladin;

    @BeforeEach
    void start() throws Exception {
        // Batch mode keeps option panes from blocking; the batch answer is "Ignore".
        TinaOptionPane.sIsBatch = true;
        fProposal = HstExampleMaker.makeExample();
        TinaContext lContext = new TinaContext();
        lContext.addDocument(fProposal);
        fTool = new AladinTool();
        fTool.setContext(lContext);
        lContext.setSelections(new TinaDocumentElement[] {fProposal});
        fAladin = new RecordingAladin();
        // get() waits until startAladin has finished on the FoV thread, so every test starts with
        // the initial planes already sent.
        AllFovMember.invokeOnFovThread(() -> fTool.startAladin(fAladin)).get();
    }

    private void drain() throws Exception {
        AllFovMember.invokeOnFovThread(() -> { }).get();
    }

    private FovModel firstFov() {
        // The first child of the root is the first visit folder, and its first child is the FoV of
        // FOV1.
        return (FovModel) fTool.getFovTreeModel().getChild(fTool.getFovTreeModel().getChild(fTool.getFovTreeModel().getRoot(), 0), 0);
    }

    @Test
    void selectedExposuresAppearAsFovPlanesInVisitFolders() {
        // The copies with an aperture: the WFC3/UVIS one twice, the Jupiter one (at its first
        // ephemeris position), ACS/WFC, and of the second visit WFC3/IR twice, F336W and ACS/SBC.
        assertEquals(8, fAladin.fVoTables.size(), fAladin.fCommands.toString());
        // The first table sent is the FoV of FOV1.
        String lFov = fAladin.fVoTables.get(0);
        assertTrue(lFov.contains("utype=\"dal:footprint.geom\""), lFov);
        assertTrue(lFov.contains("name=\"IWFC3UVIS\"") && lFov.contains("ID=\"IUVIS1\"") && lFov.contains("ID=\"IUVIS2\""), lFov);
        assertTrue(lFov.contains("value=\"6.0223"), lFov);
        List<String> lCommands = fAladin.fCommands;
        int lRename = lCommands.indexOf("rename \"Visit_01_Exp_1_Copy_1\" \"" + FOV1 + "\"");
        int lIntoFolder = lCommands.indexOf("mv \"" + FOV1 + "\" \"Visit 01 Exp 1 Copy 1\"");
        int lIntoGroup = lCommands.indexOf("mv \"Visit 01 Exp 1 Copy 1\" \"Visit 01\"");
        // Order matters: the plane Aladin named is first renamed back to its label, then moved
        // into its copy folder, and that folder is then moved into "Visit 01".
        assertTrue(lCommands.contains("md Visit 01") && lRename >= 0 && lRename < lIntoFolder && lIntoFolder < lIntoGroup, lCommands.toString());
        // The reticle is switched off once, not once per plane.
        assertEquals(1, Collections.frequency(lCommands, "reticle off"));
    }

    @Test
    void draggingAndRollingInAladinChangeTargetAndOrient() throws Exception {
        VOApp lCallback = fAladin.fObserver;
        FixedTarget lTarget = (FixedTarget) fProposal.getTargets().getChildren(FixedTarget.class).get(0);
        // A Target value that ends in " ..." leaves the target's coordinates away from the
        // position sent; the next call, without it, sets them exactly.
        lCallback.execCommand("set \"" + FOV1 + "\" Target=00:25:00.000 -72:00:00.00 ...");
        assertEquals(Coords.valueOf("00:24:05.360 -72:04:53.20"), lTarget.getCoordinates());
        lCallback.execCommand("set \"" + FOV1 + "\" Target=00:25:00.000 -72:00:00.00");
        assertEquals(Coords.valueOf("00:25:00.000 -72:00:00.00"), lTarget.getCoordinates());
        HstVisitSpecification lVisit = fProposal.getVisits().getChildren(HstVisitSpecification.class).get(0);
        // Aladin's callbacks are dropped while the tool is still sending the moved FoVs.
        drain();
        // Rolling the FoV sets the visit's orient to the same 45.5.
        lCallback.execCommand("set \"" + FOV1 + "\" Roll=45.5");
        assertEquals(45.5, lVisit.getOrient());
        drain();
        drain();
        // After the queued work has run, the other copy of the same visit has been sent the moved
        // target.
        assertTrue(fAladin.fCommands.contains("set \"Visit 01 Exp 1 Copy 2 [FOV]\" Target=00:25:00.000 -72:00:00.00"), fAladin.fCommands.toString());
    }

    @Test
    void gridGcShowHideAndOpacityReachAladin() throws Exception {
        // The options and the FoV's flags are changed on the FoV thread, just as the tool changes
        // them itself.
        AllFovMember.invokeOnFovThread(() -> {
            fTool.getOptions().setShowGrid(true);
            fTool.getOptions().setAllowAladinGC(false);
            firstFov().setShow(false);
            firstFov().setShowOpacity(false);
        }).get();
        drain();
        List<String> lCommands = fAladin.fCommands;
        assertTrue(lCommands.contains("grid on") && lCommands.contains("gc off"), lCommands.toString());
        assertTrue(lCommands.contains("hide \"" + FOV1 + "\""), lCommands.toString());
        // A whole FoV is shown again (Aladin resets opacity whenever visibility changes).
        assertTrue(lCommands.contains("set \"" + FOV1 + "\"/* Status=shown"), lCommands.toString());
    }

    @Test
    void aladinNotAnsweringPausesSending() throws Exception {
        // Every "sync" now takes six seconds to answer, so the probe the visualizer sends before a
        // command gets no answer in time.
        fAladin.fSyncDelay = 6000;
        int lBefore = fAladin.fCommands.size();
        AllFovMember.invokeOnFovThread(() -> fTool.getVisualizer().exec("grid on")).get();
        // The probe timed out: the command was not sent; "Ignore" (the batch answer) goes on at once.
        fAladin.fSyncDelay = 0;
        AllFovMember.invokeOnFovThread(() -> fTool.getVisualizer().exec("grid off")).get();
        List<String> lSent = fAladin.fCommands.subList(lBefore, fAladin.fCommands.size());
        // "grid on" was never sent, and sending resumed for "grid off" once sync answered at once
        // again.
        assertTrue(!lSent.contains("grid on") && lSent.contains("grid off"), lSent.toString());
    }

    private static java.util.Set<Integer> degreesInRange(ExposureExtent iExtent) {
        java.util.Set<Integer> lDegrees = new java.util.TreeSet<>();
        // Samples whole degrees from 0 to 359 against the extent's first orient range.
        for (int lDegree = 0; lDegree < 360; lDegree++) {
            if (iExtent.getOrientRanges().get(0).inRange(edu.belsavel.util.angle.Angle.degrees(lDegree))) {
                lDegrees.add(lDegree);
            }
        }
        return lDegrees;
    }

    @Test
    void exposureCopyGetsItsExtentFromTheTool() {
        HstExposureCopy lCopy = fProposal.getChildren(HstExposureCopy.class, true).get(0);
        // An empty aperture name gives the extent of the whole FoV: centred on the copy's Aladin
        // target, with the FovModel's maximum extent converted from arcsec to arcmin, a minimum of
        // zero and no orient ranges.
        ExposureExtent lOwn = fTool.getExposureExtent(lCopy, "", 10.0);
        assertEquals(lCopy.getAladinTarget(), lOwn.getExtentCenter());
        assertEquals(new FovModel(lCopy, "x").getMaxExtentArcsec(10.0) / 60.0, lOwn.getMaxExtentArcMin(), 1e-9);
        assertEquals(0.0, lOwn.getMinExtentArcMin());
        assertTrue(lOwn.getOrientRanges().isEmpty());
        // The ACS SBC, off to the side of the WFC3 target: an annulus, and at a fixed orient the
        // angles toward it, which turn with the orient.
        lCopy.setAladinOrient(45.5);
        // "JSBC" names an aperture off to the side, so the extent becomes an annulus whose inner
        // radius is over one arcmin.
        ExposureExtent lSbc = fTool.getExposureExtent(lCopy, "JSBC", 10.0);
        assertTrue(lSbc.getMinExtentArcMin() > 1 && lSbc.getMinExtentArcMin() < lSbc.getMaxExtentArcMin(), lSbc.toString());
        java.util.Set<Integer> lAt45 = degreesInRange(lSbc);
        lCopy.setAladinOrient(135.5);
        java.util.Set<Integer> lAt135 = degreesInRange(fTool.getExposureExtent(lCopy, "JSBC", 10.0));
        java.util.Set<Integer> lShifted = new java.util.TreeSet<>();
        // Moving the orient from 45.5 to 135.5 turns the range by 90 degrees, wrapping at 360: for
        // example, 350 becomes 80.
        lAt45.forEach(d -> lShifted.add((d + 90) % 360));
        // Fewer than 90 sampled degrees means the range is a narrow sector, not the whole circle.
        assertTrue(!lAt45.isEmpty() && lAt45.size() < 90 && lShifted.equals(lAt135), lAt45 + " " + lAt135);
        // With proper motion applied (as the Bright Object Tool asks), the extent is centred where
        // the target is today: 1"/yr north since 2000.
        FixedTarget lTarget = (FixedTarget) fProposal.getTargets().getChildren(FixedTarget.class).get(0);
        lTarget.getProperty(edu.belsavel.hst.apt.model.HstFixedTarget.RA_PM).setValueFromString("0");
        lTarget.getProperty(edu.belsavel.hst.apt.model.HstFixedTarget.DEC_PM).setValueFromString("1000");
        // RA motion 0 and Dec motion 1000 give 1 arcsec a year due north, so a display epoch 20
        // years after 2000 puts the centre 20 arcsec away at an angle of 0 degrees.
        lTarget.getProperty(edu.belsavel.hst.apt.model.HstFixedTarget.EPOCH).setValueFromString("2000");
        fTool.setApplyProperMotion(true);
        Coords lToday = fTool.getExposureExtent(lCopy, "", 10.0).getExtentCenter();
        assertEquals(Double.parseDouble(fTool.getPmDisplayEpoch()) - 2000.0, lTarget.getCoordinates().distanceTo(lToday).inArcsecs(), 0.01);
        assertEquals(0.0, lTarget.getCoordinates().angleTo(lToday).inDegrees(), 1e-6);
    }

    @Test
    void orientsShowTheU3MarkerOfTheInvertedFov() throws Exception {
        String lFov = fAladin.fVoTables.get(0);
        // The marker runs from the reference point along +Y, which is U3 as the apertures are sent
        // inverted: the primary aperture's corners are the negated V2/V3 offsets.
        assertTrue(lFov.contains("<RESOURCE name=\"Orient:U3\">") && lFov.matches("(?s).*Orient:U3.*<TD>0\\.0</TD>\\s*<TD>[1-9][0-9.]*</TD>.*"), lFov);
        gov.nasa.gsfc.sea.science.ApertureIF lPrimary = firstFov().getPrimaryAperture();
        java.awt.geom.Point2D.Double lV = lPrimary.getRelativeVPosition(lPrimary, null, null, false)[0];
        java.awt.geom.Point2D.Double lU = lPrimary.getRelativeVPosition(lPrimary, null, null, true)[0];
        // The inverted corner is the plain V position with both signs flipped.
        assertEquals(new java.awt.geom.Point2D.Double(-lV.x, -lV.y), lU);
        // Showing the extent VOTables makes the tool show the FoV's Orient:U3 sub-plane.
        AllFovMember.invokeOnFovThread(() -> firstFov().setShowExtentVoTables(true)).get();
        drain();
        assertTrue(fAladin.fCommands.contains("set \"" + FOV1 + "\"/Orient:U3 Status=shown"), fAladin.fCommands.toString());
    }

    @Test
    void jwstVisitIsAFovOfItsInstrumentAndRollingSetsItsOrient() throws Exception {
        edu.belsavel.jwst.apt.model.JwstProposalSpecification lProposal = edu.belsavel.jwst.apt.model.JwstExampleMaker.makeExample();
        assertTrue(fTool.isDocumentTypeSupported(List.of(TinaDocument.ObservatoryName.JWST.toString())));
        edu.belsavel.jwst.apt.model.JwstObservation lObservation = lProposal.getObservations().getChildren(edu.belsavel.jwst.apt.model.JwstObservation.class).get(0);
        fTool.getContext().addDocument(lProposal);
        // Selecting a JWST visit in the shared context sends a FoV for it, with one aperture per
        // NIRCam module.
        fTool.getContext().setSelections(new TinaDocumentElement[] {lObservation.getJwstVisits().get(0)});
        drain();
        String lFov = fAladin.fVoTables.get(fAladin.fVoTables.size() - 1);
        assertTrue(lFov.contains("name=\"Visit 1.1 [FOV]\"") && lFov.contains("name=\"NRCA_FULL\"") && lFov.contains("name=\"NRCB_FULL\""), lFov);
        // V3PA 40-120: the FoV is drawn at the position angle of U3, 80 + 180.
        assertTrue(lFov.contains("value=\"260.0\""), lFov);
        // Rolling works the other way from drawing: Roll 30 plus 180 gives 210, which becomes both
        // ends of the V3PA range.
        fAladin.fObserver.execCommand("set \"Visit 1.1 [FOV]\" Roll=30");
        assertEquals(210.0, lObservation.getV3paRange()[0]);
        assertEquals(210.0, lObservation.getV3paRange()[1]);
    }

    @Test
    void guideStarsAndBrightObjectResultsShownWhenAsked() throws Exception {
        // Port 0 picks a free port. The property sends catalog lookups there, and the finally
        // block clears it and stops the server even if the lookup fails.
        com.sun.net.httpserver.HttpServer lCatalogs = edu.belsavel.stubs.catalogs.CatalogStandIn.start(0);
        System.setProperty("bot.catalog.url", "http://localhost:" + lCatalogs.getAddress().getPort());
        try {
            AllFovMember.invokeOnFovThread(() -> fTool.getVisualizer().showGuideStars(firstFov(), null)).get();
        } finally {
            System.clearProperty("bot.catalog.url");
            lCatalogs.stop(0);
        }
        String lStars = fAladin.fVoTables.get(fAladin.fVoTables.size() - 1);
        assertTrue(lStars.contains("name=\"Guide Stars Visit 01 Exp 1 Copy 1\"") && lStars.contains("<TR>"), lStars);
        // The cone searched is the Target, which Aladin cannot work out from a single star.
        assertTrue(lStars.contains("<INFO ID=\"Target\" name=\"Target\" value=\"6.022333-72.081444,rm="), lStars);
        // Like the FoV, the guide star plane is moved into its copy's folder.
        assertTrue(fAladin.fCommands.contains("mv \"Guide Stars Visit 01 Exp 1 Copy 1\" \"Visit 01 Exp 1 Copy 1\""), fAladin.fCommands.toString());

        // The Bright Object Tool's results on the copy, sent when the tool hears of them.
        ((TinaDocumentElement) firstFov().getExposure()).putTemporaryToolData("BOT_TOOL_DATA",
                new java.util.Hashtable<>(java.util.Map.of("Health GSC2", "<VOTABLE/>", "Safe Galex", "<VOTABLE/>", "Safe Galex_shape", "plus", "EXPOSURE_TIME", 100.0)));
        // botDataChanged makes the FoV send the results stored under BOT_TOOL_DATA.
        AllFovMember.invokeOnFovThread(() -> firstFov().botDataChanged()).get();
        drain();
        List<String> lCommands = fAladin.fCommands;
        // Each results table becomes its own plane: the Health table is coloured red, and the Safe
        // table takes the "plus" shape given under its "_shape" key.
        assertTrue(lCommands.contains("set \"Health GSC2 Visit 01 Exp 1 Copy 1\" Color=red")
                && lCommands.contains("set \"Safe Galex Visit 01 Exp 1 Copy 1\" Shape=plus"), lCommands.toString());
    }
}
