/*
 * Offers a tool panel button and a menu item that both run one save flow. The flow picks a file,
 * adds .pdf when the name has no dot, confirms any replacement, and writes the PDF through an
 * HstPhase1PdfViewCreator built for the current document. The two check boxes are read only at the
 * moment of writing, and the status label reports either the written file or a reason for failure.
 * The current document is looked up again on each call rather than kept, so switching documents
 * needs no state here.
 */
package edu.belsavel.hst.apt.view.pdf;

import com.lowagie.text.pdf.PdfReader;

import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.FileExtensionFilter;

import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * The PDF view of an HST Phase I proposal: writes the proposal's cover pages, as the review
 * sees them, followed by its attached PDF, to a file the user chooses.
 */
public class HstPdfViewTool extends AbstractTinaToolController {

    /**
     * The check boxes are created once per tool. Their state is read only when a PDF is written.
     */
    private final JCheckBox fAnonymous = new JCheckBox("Anonymous (leave out the investigators)");
    private final JCheckBox fIncludeAttachment = new JCheckBox("Include the attached PDF", true);
    private final JButton fCreateButton = new JButton("Create PDF...");
    /**
     * The label starts as a single space rather than empty, so it keeps a text height before the
     * first message.
     */
    private final JLabel fStatus = new JLabel(" ");

    public HstPdfViewTool() {
        fToolName = "PDF View";
        fToolShortName = "PDF View";
        fToolTipText = "Writes the PDF of an HST Phase I proposal with its attachment";
        // The button and the menu item from getToolMenus both run createFromChooser.
        fCreateButton.addActionListener(e -> createFromChooser());
    }

    @Override
    public Icon getToolIcon() {
        return null;
    }

    /** HST Phase I proposals only. */
    @Override
    public boolean isDocumentTypeSupported(List<String> iDocumentTypes) {
        // Both conditions must hold. The list must hold HST as the enum's string form, and a list
        // that also holds "Approved document" is refused.
        return iDocumentTypes.contains(String.valueOf(TinaDocument.ObservatoryName.HST))
                && !iDocumentTypes.contains("Approved document");
    }

    @Override
    public JComponent getNewView(int iLocation) {
        // Stacks the two check boxes and the button row vertically. Each part is set to left
        // alignment because a Y-axis BoxLayout places components by their alignmentX.
        JPanel lView = new JPanel();
        lView.setLayout(new BoxLayout(lView, BoxLayout.Y_AXIS));
        JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lButtons.add(fCreateButton);
        lButtons.add(fStatus);
        for (JComponent lPart : new JComponent[] { fAnonymous, fIncludeAttachment, lButtons }) {
            lPart.setAlignmentX(Component.LEFT_ALIGNMENT);
            lView.add(lPart);
        }
        return lView;
    }

    @Override
    public JComponent[] getToolMenus() {
        // A new menu item is made on each call, and it runs the same flow as the button.
        JMenuItem lItem = new JMenuItem("Create PDF...");
        lItem.addActionListener(e -> createFromChooser());
        return new JComponent[] { lItem };
    }

    @Override
    public void setEnabled(boolean iEnabled) {
        // The button is switched along with the tool, so it cannot start a write while the tool is
        // disabled.
        super.setEnabled(iEnabled);
        fCreateButton.setEnabled(iEnabled);
    }

    /**
     * Writes the PDF view of the current document, if it is an HST Phase I proposal, to iFile.
     *
     * @return iFile, or null when nothing was written
     */
    public File writePdf(File iFile, boolean iAnonymous, boolean iIncludeAttachment) {
        HstProposalSpecification lProposal = getPhase1Proposal();
        return (lProposal == null) ? null : new HstPhase1PdfViewCreator(lProposal, iAnonymous).createPdfView(iFile, iIncludeAttachment);
    }

    /** The current document if it is an HST Phase I proposal, else null. */
    private HstProposalSpecification getPhase1Proposal() {
        // A null context counts as no current document, so the result is null.
        TinaDocument lDocument = (fContext == null) ? null : fContext.getCurrentDocument();
        // The pattern binds lProposal only when the type matches, so the phase is checked only on
        // an HST proposal. Every other document gives null.
        return (lDocument instanceof HstProposalSpecification lProposal && lProposal.getProposalPhase() == ProposalPhase.PHASE_I)
                ? lProposal : null;
    }

    /** Why no PDF view was written to iFile: the attachment to include can't be read, or the file can't be written. */
    private String getWriteProblem(File iFile, boolean iIncludeAttachment) {
        File lAttachment = getPhase1Proposal().getPDFAttachment();
        // The attachment is tried only when it is to be included and exists. Opening and closing
        // it with a PdfReader shows whether it can be parsed, and any error message goes into the
        // returned text. If it parses, or is not used at all, the reason given is the output file.
        if (iIncludeAttachment && lAttachment != null && lAttachment.exists()) {
            try {
                new PdfReader(lAttachment.getPath()).close();
            } catch (IOException lException) {
                return "the attached PDF " + lAttachment.getName() + " could not be read (" + lException.getMessage() + ")";
            }
        }
        return iFile + " could not be written";
    }

    private void createFromChooser() {
        FileFilter[] lFilters = { new FileExtensionFilter("pdf", "PDF files (*.pdf)") };
        // Any answer other than approve, such as cancel, ends the flow and leaves the status text
        // as it was.
        if (TinaFileChooser.showSaveDialog(lFilters, "Create PDF") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File lFile = TinaFileChooser.getSelectedFile();
        // Only a name with no dot at all gets the extension: "report" becomes "report.pdf", while
        // "v1.2" and "report.PDF" are kept as they are.
        if (!lFile.getName().contains(".")) {
            lFile = new File(lFile.getPath() + ".pdf");
        }
        // Replacement is asked about only for an existing file. Declining ends the flow without
        // writing or changing the status.
        if (lFile.exists() && !TinaFileChooser.confirmFileReplace(lFile)) {
            return;
        }
        // The check boxes are read now, so a box changed after the dialog opened still counts.
        File lResult = writePdf(lFile, fAnonymous.isSelected(), fIncludeAttachment.isSelected());
        if (lResult != null) {
            fStatus.setText("Wrote " + lResult);
        } else if (getPhase1Proposal() == null) {
            fStatus.setText("No PDF written: the current document is not an HST Phase I proposal.");
        } else {
            fStatus.setText("The PDF could not be written: " + getWriteProblem(lFile, fIncludeAttachment.isSelected()));
        }
    }
}
