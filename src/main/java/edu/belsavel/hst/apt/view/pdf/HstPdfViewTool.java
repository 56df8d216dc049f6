package edu.belsavel.hst.apt.view.pdf;

import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.FileExtensionFilter;

import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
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

    private final JCheckBox fAnonymous = new JCheckBox("Anonymous (leave out the investigators)");
    private final JCheckBox fIncludeAttachment = new JCheckBox("Include the attached PDF", true);
    private final JButton fCreateButton = new JButton("Create PDF...");
    private final JLabel fStatus = new JLabel(" ");

    public HstPdfViewTool() {
        fToolName = "PDF View";
        fToolShortName = "PDF View";
        fToolTipText = "Writes the PDF of an HST Phase I proposal with its attachment";
        fCreateButton.addActionListener(e -> createFromChooser());
    }

    @Override
    public Icon getToolIcon() {
        return null;
    }

    /** HST Phase I proposals only. */
    @Override
    public boolean isDocumentTypeSupported(List<String> iDocumentTypes) {
        return iDocumentTypes.contains(String.valueOf(TinaDocument.ObservatoryName.HST))
                && !iDocumentTypes.contains("Approved document");
    }

    @Override
    public JComponent getNewView(int iLocation) {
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
        JMenuItem lItem = new JMenuItem("Create PDF...");
        lItem.addActionListener(e -> createFromChooser());
        return new JComponent[] { lItem };
    }

    @Override
    public void setEnabled(boolean iEnabled) {
        super.setEnabled(iEnabled);
        fCreateButton.setEnabled(iEnabled);
    }

    /**
     * Writes the PDF view of the current document, if it is an HST Phase I proposal, to iFile.
     *
     * @return iFile, or null when nothing was written
     */
    public File writePdf(File iFile, boolean iAnonymous, boolean iIncludeAttachment) {
        TinaDocument lDocument = (fContext == null) ? null : fContext.getCurrentDocument();
        if (!(lDocument instanceof HstProposalSpecification lProposal) || lProposal.getProposalPhase() != ProposalPhase.PHASE_I) {
            return null;
        }
        return new HstPhase1PdfViewCreator(lProposal, iAnonymous).createPdfView(iFile, iIncludeAttachment);
    }

    private void createFromChooser() {
        FileFilter[] lFilters = { new FileExtensionFilter("pdf", "PDF files (*.pdf)") };
        if (TinaFileChooser.showSaveDialog(lFilters, "Create PDF") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File lFile = TinaFileChooser.getSelectedFile();
        if (!lFile.getName().contains(".")) {
            lFile = new File(lFile.getPath() + ".pdf");
        }
        if (lFile.exists() && !TinaFileChooser.confirmFileReplace(lFile)) {
            return;
        }
        File lResult = writePdf(lFile, fAnonymous.isSelected(), fIncludeAttachment.isSelected());
        fStatus.setText((lResult != null) ? "Wrote " + lResult : "No PDF written: the current document is not an HST Phase I proposal.");
    }
}
