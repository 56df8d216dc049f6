/*
 * Tests the HST Phase I PDF view from end to end. Each test writes the example proposal with
 * HstPhase1ExampleMaker and then makes a PDF, either through a controller window's PDF tool or
 * with the view creator directly. The PDF's text is pulled out with the external pdftotext
 * program, then checked for required strings, their order, absent sections and the page count.
 * Tests that open windows dispose of every window on the event thread in finally, so no window
 * outlives its test.
 */
package edu.belsavel.hst.apt.view.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.hst.apt.model.HstPhase1ExampleMaker;
import edu.belsavel.hst.apt.model.HstPhase1ProposalSpecification;
import edu.belsavel.hst.apt.model.HstProposalInformation;
import edu.belsavel.hst.apt.model.Phase1ProposalInformation;
import edu.belsavel.tina.controller.TinaFileChooserTesting;
import edu.belsavel.tina.model.TinaDocument;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HstPhase1PdfViewTest {

    /**
     * Each string must appear somewhere on the cover pages. Several are derived rather than
     * copied: "6 months (shorter than default of 12 months)" comes from an exclusive access period
     * of 6, and "Disruptive (1 total activations)" comes from the ToO count.
     */
    private static final String[] COVER = { "Dust lanes and outflows in nearby Seyfert galaxies",
            "Scientific Category:", "Supermassive Black Holes and Active Galaxies", "Scientific Keywords:",
            "Seyfert Galaxies, Dust, Outflows", "Instruments:", "STIS, WFC3",
            "6 months (shorter than default of 12 months)", "Proposal Size:", "UV Initiative:", "Chandra:", "20.0 ksec",
            "Multi-observatory:", "Target of Opp:", "Cycle 33", "Cycle 34", "Total", "ToO Flag:",
            "Disruptive (1 total activations)", "Abstract", "measure the speed of their ionized outflows",
            "Hubble Space Telescope Cycle 33 GO Proposal 8041" };
    /**
     * Each string must appear in the target and observing summaries. "6 (2x3)" is two orbits times
     * three iterations, and "V = 8.87 +/- 0.05" joins the magnitude with its uncertainty.
     */
    private static final String[] SUMMARIES = { "Target Summary:", "NGC1068", "02:42:40", "V = 8.87 +/- 0.05",
            "F(H-alpha)=2e-12", "Observing Summary:", "WFC3 UVIS Imaging F606W", "WFC3 IR Imaging F160W",
            "CVZ, SHADOW, SAME ORIENT", "6 (2x3)", "DISRUP-TOO", "CPAR", "Total prime orbits:",
            "Total coordinated parallel orbits:" };

    /** The PDF view, run from the program on the example with its attachment. */
    @Test
    void writesCoverPagesThenTheAttachment(@TempDir Path iDir) throws Exception {
        // writeExample puts the justification PDF in the same temporary directory, so the
        // attachment name in the proposal resolves there.
        File lProposalFile = iDir.resolve("phase1.apt").toFile();
        HstPhase1ExampleMaker.writeExample(lProposalFile);
        AptController lController = new AptController();
        // The window is opened on the Swing event thread, and invokeAndWait blocks until it is
        // open, so the tool exists when it is looked up below.
        SwingUtilities.invokeAndWait(() -> lController.openWindow(List.of(lProposalFile)));
        try {
            HstPdfViewTool lTool = lController.getToolsOfType(HstPdfViewTool.class).get(0);
            File lPdf = iDir.resolve("view.pdf").toFile();
            // writePdf returns the file it wrote, so the same File object is expected back.
            assertSame(lPdf, lTool.writePdf(lPdf, false, true));

            String lText = pdfText(lPdf);
            for (String lPart : COVER) {
                assertTrue(lText.contains(lPart), lPart);
            }
            for (String lPart : SUMMARIES) {
                assertTrue(lText.contains(lPart), lPart);
            }
            // This would catch the ORIENT flag printed separately next to SAME ORIENT.
            assertFalse(lText.contains("SAME ORIENT, ORIENT"), "ORIENT is not SAME ORIENT");
            // The order checks rely on indexOf. A missing "Investigators:" gives -1, which fails
            // the next assertion and every check that needs text after it.
            int lInvestigators = lText.indexOf("Investigators:");
            assertTrue(lText.indexOf("Observing Summary:") < lInvestigators);
            assertTrue(lText.indexOf("B. Proposer (Belsavel Institute)") > lInvestigators);
            assertTrue(lText.contains("D. Student (Belsavel Institute)"));
            assertTrue(lText.indexOf("Scientific Justification") > lInvestigators);
            assertTrue(lText.indexOf("Description of the Observations") > lText.indexOf("Scientific Justification"));
            // two cover pages (information, summaries), one with the investigators, two attached
            assertEquals(5, new PdfReader(lPdf.getPath()).getNumberOfPages());
        } finally {
            // Every window is disposed on the event thread, including any dialog the tool opened,
            // so no window is left behind for the next test.
            SwingUtilities.invokeAndWait(() -> {
                for (Window lWindow : Window.getWindows()) {
                    lWindow.dispose();
                }
            });
        }
    }

    /** Create PDF... with an attachment that is no PDF: it says why, and leaves no output or cover-page file behind. */
    @Test
    void unreadableAttachmentIsReported(@TempDir Path iDir) throws Exception {
        File lProposalFile = iDir.resolve("phase1.apt").toFile();
        HstPhase1ExampleMaker.writeExample(lProposalFile);
        // The attachment file is replaced by plain text after writeExample, so the proposal still
        // names it but it cannot be read as a PDF.
        Files.writeString(iDir.resolve(HstPhase1ExampleMaker.ATTACHMENT), "no PDF");
        AptController lController = new AptController();
        SwingUtilities.invokeAndWait(() -> lController.openWindow(List.of(lProposalFile)));
        try {
            HstPdfViewTool lTool = lController.getToolsOfType(HstPdfViewTool.class).get(0);
            // The list of cover-page temporary files is taken before the attempt, so files left by
            // other runs do not count against this test.
            List<Path> lTempsBefore = coverPages();
            File lPdf = iDir.resolve("view.pdf").toFile();
            // The menu item's click is triggered through the file-chooser test helper, which picks
            // lPdf as the output file.
            TinaFileChooserTesting.choose(((JMenuItem) lTool.getToolMenus()[0])::doClick, lPdf);

            // The status text is read from the view's component tree: the third child panel, and
            // in it the second child label.
            JLabel lStatus = (JLabel) ((JPanel) lTool.getNewView(0).getComponent(2)).getComponent(1);
            assertTrue(lStatus.getText().startsWith("The PDF could not be written: the attached PDF "
                    + HstPhase1ExampleMaker.ATTACHMENT + " could not be read ("), lStatus.getText());
            // A failed write leaves no output file behind.
            assertFalse(lPdf.exists());
            Thread.sleep(500);
            // containsAll passes when every CoverPage file present now was already present before,
            // so any new temporary file left behind fails the check.
            assertTrue(lTempsBefore.containsAll(coverPages()));
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                for (Window lWindow : Window.getWindows()) {
                    lWindow.dispose();
                }
            });
        }
    }

    /**
     * Lists the files in the JVM's temporary directory whose names start with "CoverPage".
     * try-with-resources closes the directory stream that Files.list opens.
     */
    private static List<Path> coverPages() throws Exception {
        try (Stream<Path> lFiles = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
            return lFiles.filter(p -> p.getFileName().toString().startsWith("CoverPage")).toList();
        }
    }

    /** An anonymous AR proposal without attachment: no summaries, no investigators, only the cover page. */
    @Test
    void archivalAnonymousWithoutAttachment(@TempDir Path iDir) throws Exception {
        File lProposalFile = iDir.resolve("ar.apt").toFile();
        HstPhase1ProposalSpecification lProposal = HstPhase1ExampleMaker.makeExample();
        HstProposalInformation lInfo = lProposal.getProposalInformation();
        // The fields are set directly on the properties here, not through UserActions, and then
        // the proposal is saved and reloaded so the PDF comes from a loaded document.
        lInfo.getProperty(HstProposalInformation.CATEGORY).setValueFromString("AR");
        lInfo.getPhase1Information().getProperty(Phase1ProposalInformation.PDF_ATTACHMENT).setValueFromString("");
        lInfo.getPhase1Information().getProperty(Phase1ProposalInformation.THEORY).setValueFromString("true");
        lProposal.save(lProposalFile);
        HstPhase1ProposalSpecification lLoaded = (HstPhase1ProposalSpecification) TinaDocument.load(lProposalFile);

        File lPdf = iDir.resolve("ar.pdf").toFile();
        // The view creator is used directly, with no window or controller. It returns the file it
        // wrote.
        assertSame(lPdf, new HstPhase1PdfViewCreator(lLoaded, true).createPdfView(lPdf, true));
        String lText = pdfText(lPdf);
        assertTrue(lText.contains("Theory:"));
        assertTrue(lText.contains("measure the speed of their ionized outflows"));
        for (String lAbsent : new String[] { "Target Summary:", "Observing Summary:", "Orbit Request", "ToO Flag:",
                "Instruments:", "Investigators", "B. Proposer", "Scientific Justification" }) {
            assertFalse(lText.contains(lAbsent), lAbsent);
        }
        // With no summaries, no investigators and no attachment, only the one cover page is left.
        assertEquals(1, new PdfReader(lPdf.getPath()).getNumberOfPages());
    }

    private static String pdfText(File iPdf) throws Exception {
        // pdftotext writes the text to standard output when the output argument is "-". Standard
        // error is merged into the same stream, so any error message ends up in the returned text.
        Process lProcess = new ProcessBuilder("pdftotext", iPdf.getPath(), "-").redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot block the child process while
        // the test waits for it to exit.
        String lText = new String(lProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit, including a damaged PDF, fails the test.
        assertEquals(0, lProcess.waitFor());
        return lText;
    }
}
