package edu.belsavel.orbitplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.view.TinaOptionPane;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Run All in batch mode: the Orbit Planner plans every visit of the example with the Trans stand-in and
 * the saved proposal holds the results and the display caches.
 */
class OrbitPlannerBatchTest {
    @TempDir
    Path fDir;

    private File fProposal;

    @BeforeEach
    void copyExample() throws Exception {
        File lBase = new File(System.getProperty("basedir", "."));
        System.setProperty("lisp.programs", new File(lBase, "stubs").getAbsolutePath());
        System.setProperty("op.properties.file", fDir.resolve("op.properties").toString());
        fProposal = fDir.resolve("batch.apt").toFile();
        Files.copy(new File(lBase, "examples/hst-example.apt").toPath(), fProposal.toPath());
    }

    @AfterEach
    void leaveBatchMode() {
        System.clearProperty("apt.autoadjust");
        AbstractTinaController.setBatchMode(false);
        TinaOptionPane.sIsBatch = false;
    }

    private void assertAllVisitsPlanned() throws Exception {
        HstProposalSpecification lSaved = (HstProposalSpecification) TinaDocument.load(fProposal);
        List<HstVisitSpecification> lVisits = lSaved.getVisits().getChildren(HstVisitSpecification.class);
        assertEquals(2, lVisits.size());
        try (ZipFile lZip = new ZipFile(fProposal)) {
            for (HstVisitSpecification lVisit : lVisits) {
                assertTrue(lVisit.getOpTicData().isTicDataCurrent(), lVisit.toString());
                assertEquals(1, lVisit.getOpTicData().getNumOrbits());
                assertNotNull(lZip.getEntry("OP-cache/batch-v" + lVisit.getNumber() + ".xml"), lVisit.toString());
            }
        }
    }

    /** A second batch run keeps the display caches already in the JAR, with no error. */
    @Test
    void runAllPlansEveryVisit() throws Exception {
        assertEquals(0, AptController.runBatch(List.of(fProposal)));
        ByteArrayOutputStream lErr = new ByteArrayOutputStream();
        PrintStream lOld = System.err;
        System.setErr(new PrintStream(lErr, true));
        try {
            assertEquals(0, AptController.runBatch(List.of(fProposal)));
        } finally {
            System.setErr(lOld);
        }
        assertFalse(lErr.toString().contains("display cache JAR entry"), lErr.toString());
        assertAllVisitsPlanned();
    }

    /**
     * With -Dapt.autoadjust=true Run All asks Trans to auto-adjust each visit instead (there is no
     * view in batch mode); Trans lays each visit out again as it adjusts.
     */
    @Test
    void runAllWithAutoAdjust() throws Exception {
        System.setProperty("apt.autoadjust", "true");
        assertEquals(0, AptController.runBatch(List.of(fProposal)));
        assertAllVisitsPlanned();
    }
}
