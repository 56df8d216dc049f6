package edu.belsavel.hst.apt.model;

import static edu.belsavel.tina.model.UserActions.create;
import static edu.belsavel.tina.model.UserActions.set;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import edu.belsavel.apt.model.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the example HST Phase I proposal (examples/hst-phase1-example.apt) the way a user does,
 * through the creation actions and the form fields, with the PDF of its scientific justification
 * (hst-phase1-justification.pdf, two pages) beside it.
 * <p>
 * Usage: {@code HstPhase1ExampleMaker <output.apt>}
 */
public class HstPhase1ExampleMaker {

    /**
     * The same name is the attachment's file name on disk and the PDF_ATTACHMENT field value.
     * Tests overwrite this file to make the attachment unreadable.
     */
    public static final String ATTACHMENT = "hst-phase1-justification.pdf";

    /**
     * DocumentException comes from the PDF library when the justification is written.
     */
    public static void main(String[] iArgs) throws IOException, DocumentException {
        File lFile = new File(iArgs.length > 0 ? iArgs[0] : "examples/hst-phase1-example.apt");
        writeExample(lFile);
        System.out.println("Wrote " + lFile);
    }

    /** Writes the example proposal to iFile and its attachment beside it. */
    public static void writeExample(File iFile) throws IOException, DocumentException {
        // getAbsoluteFile comes first because a bare relative name such as "phase1.apt" has no
        // parent, so getParentFile would return null; the absolute form gives the working
        // directory instead.
        writeJustification(new File(iFile.getAbsoluteFile().getParentFile(), ATTACHMENT));
        // The PDF already exists before the proposal that names it is saved.
        makeExample().save(iFile);
    }

    /** A GO proposal with two targets and three observations, one of them a ToO, one a parallel. */
    public static HstPhase1ProposalSpecification makeExample() {
        HstPhase1ProposalSpecification lProposal = new HstPhase1ProposalSpecification();
        HstProposalInformation lInfo = lProposal.getProposalInformation();
        set(lInfo, HstProposalInformation.TITLE, "Dust lanes and outflows in nearby Seyfert galaxies");
        set(lInfo, HstProposalInformation.CYCLE, "33");
        set(lInfo, HstProposalInformation.CATEGORY, "GO");
        set(lInfo, HstProposalInformation.PI, "B. Proposer (Belsavel Institute)");
        set(lInfo, HstProposalInformation.COIS, "C. Colleague (Lake University); D. Student (Belsavel Institute)");
        set(lInfo, HstProposalInformation.ABSTRACT, "We map the dust lanes feeding two nearby Seyfert nuclei and "
                + "measure the speed of their ionized outflows with imaging and long-slit spectroscopy.");

        Phase1ProposalInformation lPhase1 = lInfo.getPhase1Information();
        set(lPhase1, Phase1ProposalInformation.PHASE1_ID, "8041");
        set(lPhase1, Phase1ProposalInformation.PDF_ATTACHMENT, ATTACHMENT);
        set(lPhase1, Phase1ProposalInformation.SCIENTIFIC_CATEGORY, "Supermassive Black Holes and Active Galaxies");
        set(lPhase1, Phase1ProposalInformation.ALTERNATE_CATEGORY, "Galaxies");
        set(lPhase1, Phase1ProposalInformation.SCIENCE_KEYWORDS, "Seyfert Galaxies, Dust, Outflows");
        set(lPhase1, Phase1ProposalInformation.EXCLUSIVE_ACCESS_PERIOD, "6");
        set(lPhase1, Phase1ProposalInformation.PROPOSAL_SIZE, "Small");
        set(lPhase1, Phase1ProposalInformation.UV_INITIATIVE, "true");
        set(lPhase1, Phase1ProposalInformation.orbitFieldName(Phase1ProposalInformation.PRIMARY_ORBITS, 0), "6");
        set(lPhase1, Phase1ProposalInformation.orbitFieldName(Phase1ProposalInformation.PARALLEL_ORBITS, 0), "2");
        set(lPhase1, Phase1ProposalInformation.orbitFieldName(Phase1ProposalInformation.PRIMARY_ORBITS, 1), "2");
        set(lPhase1, Phase1ProposalInformation.tooFieldName("Disruptive"), "1");
        set(lPhase1, Phase1ProposalInformation.MULTI_OBSERVATORY, "true");
        set(lPhase1, Phase1ProposalInformation.MULTI_OBSERVATORY_ROLE, "Primary");
        set(lPhase1, Phase1ProposalInformation.CHANDRATIME, "20");

        // The magnitude and its uncertainty appear together in the PDF summary as "V = 8.87 +/-
        // 0.05".
        Target lNgc1068 = create(lProposal.getTargets(), "New Fixed Target");
        set(lNgc1068, Target.NAME, "NGC1068");
        set(lNgc1068, HstFixedTarget.COORDINATES, "02:42:40.771 -00:00:47.84");
        set(lNgc1068, HstFixedTarget.MAGNITUDE, "8.87");
        set(lNgc1068, HstFixedTarget.MAGNITUDE_UNCERTAINTY, "0.05");
        // The second target has a flux string instead of a magnitude. The summary prints this
        // string back as given.
        Target lNgc4151 = create(lProposal.getTargets(), "New Fixed Target");
        set(lNgc4151, Target.NAME, "NGC4151");
        set(lNgc4151, HstFixedTarget.COORDINATES, "12:10:32.579 +39:24:20.63");
        set(lNgc4151, HstFixedTarget.FLUXES, "F(H-alpha)=2e-12 erg/cm2/s");

        // Two orbits with three iterations give the "6 (2x3)" the PDF test expects. The CVZ flag
        // and the special flags print together as "CVZ, SHADOW, SAME ORIENT".
        Phase1Observation lImaging = create(lProposal.getObservations(), "New Observation");
        set(lImaging, Phase1Observation.TARGET, "NGC1068");
        set(lImaging, Phase1Observation.INSTRUMENT, "WFC3");
        set(lImaging, Phase1Observation.INSTRUMENT_PARAMETERS, "UVIS Imaging F606W; IR Imaging F160W");
        set(lImaging, Phase1Observation.ORBITS, "2");
        set(lImaging, Phase1Observation.ITERATIONS, "3");
        set(lImaging, Phase1Observation.CVZ, "true");
        set(lImaging, Phase1Observation.SPECIAL_FLAGS, "SHADOW, SAME ORIENT");

        Phase1Observation lSpectrum = create(lProposal.getObservations(), "New Observation");
        set(lSpectrum, Phase1Observation.TARGET, "NGC4151");
        set(lSpectrum, Phase1Observation.INSTRUMENT, "STIS");
        set(lSpectrum, Phase1Observation.INSTRUMENT_PARAMETERS, "CCD Spectroscopy G430L");
        set(lSpectrum, Phase1Observation.ORBITS, "2");
        set(lSpectrum, Phase1Observation.TARGET_OF_OPPORTUNITY, "Yes (Disruptive)");

        // The coordinated parallel flag shows as CPAR. Its orbits count toward the coordinated
        // parallel total, not the prime total.
        Phase1Observation lParallel = create(lProposal.getObservations(), "New Observation");
        set(lParallel, Phase1Observation.TARGET, "NGC4151");
        set(lParallel, Phase1Observation.INSTRUMENT, "WFC3");
        set(lParallel, Phase1Observation.INSTRUMENT_PARAMETERS, "UVIS Imaging F814W");
        set(lParallel, Phase1Observation.ORBITS, "2");
        set(lParallel, Phase1Observation.COORDINATED_PARALLEL, "true");
        // Nothing is saved here, so a test can change fields before saving, as the AR test does.
        return lProposal;
    }

    /** The two-page scientific justification the proposal attaches. */
    static void writeJustification(File iFile) throws IOException, DocumentException {
        // Letter-sized pages. The document writes nothing until a writer is attached and the
        // document is opened.
        Document lDocument = new Document(PageSize.LETTER);
        // try-with-resources closes the file stream even if a document call throws.
        try (FileOutputStream lOut = new FileOutputStream(iFile)) {
            // The writer must be attached before open, or the document's content would not reach
            // this stream.
            PdfWriter.getInstance(lDocument, lOut);
            lDocument.open();
            lDocument.add(new Paragraph("Scientific Justification"));
            lDocument.add(new Paragraph("Seyfert nuclei are fed through dusty lanes."));
            // The page break makes the justification two pages. The PDF view test counts these two
            // among the five pages it expects.
            lDocument.newPage();
            lDocument.add(new Paragraph("Description of the Observations"));
            // Closing the document writes the PDF's final structure. This must happen inside the
            // try, while the stream is still open.
            lDocument.close();
        }
    }
}
