package edu.belsavel.hst.apt.view.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import edu.belsavel.hst.apt.model.HstProposalInformation;
import edu.belsavel.hst.apt.model.HstProposalSpecification;

import java.io.File;

/**
 * The base of the PDF views of an HST proposal: it keeps the proposal and whether the view is
 * anonymous (for a dual-anonymous review, without the investigators), and writes the parts every
 * view shares: the document's metadata, the title, the investigators and table cells.
 */
public abstract class HstPdfViewCreatorAdapter {

    protected static final Font sAbstractLikeHeadingFont = new Font(Font.HELVETICA, 12, Font.BOLD);
    protected static final Font sAbstractLikeParagraphFont = new Font(Font.TIMES_ROMAN, 11, Font.NORMAL);
    protected static final Font sBoldHeaderFont = new Font(Font.HELVETICA, 12, Font.BOLD);
    private static final Font sTitleFont = new Font(Font.HELVETICA, 16, Font.BOLD);
    private static final Font sLabelFont = new Font(Font.HELVETICA, 10, Font.BOLD);
    private static final Font sCellFont = new Font(Font.HELVETICA, 10, Font.NORMAL);

    private final HstProposalSpecification fProposalSpec;
    private final boolean fAnonymous;

    protected HstPdfViewCreatorAdapter(HstProposalSpecification iProposalSpec, boolean iAnonymous) {
        fProposalSpec = iProposalSpec;
        fAnonymous = iAnonymous;
    }

    /**
     * Writes the view to iPdfFile, with the proposal's PDF attachment after it when
     * includeAttachment is true.
     *
     * @return iPdfFile, or null when nothing was written
     */
    public abstract File createPdfView(File iPdfFile, boolean includeAttachment);

    public HstProposalSpecification getProposalSpec() {
        return fProposalSpec;
    }

    public HstProposalInformation getProposalInformation() {
        return (fProposalSpec == null) ? null : fProposalSpec.getProposalInformation();
    }

    /** The proposal's title, or "<TITLE>" when it has none. */
    public String getProposalTitle() {
        HstProposalInformation lInfo = getProposalInformation();
        return ensureContent((lInfo == null) ? null : lInfo.getTitle(), "<TITLE>");
    }

    public boolean isAnonymous() {
        return fAnonymous;
    }

    /** iContent, or iPlaceholder when iContent is null or blank. */
    protected String ensureContent(String iContent, String iPlaceholder) {
        return (iContent == null || iContent.isBlank()) ? iPlaceholder : iContent;
    }

    /** Title, subject and creator of the PDF; the author (the PI) only when not anonymous. Call before opening. */
    protected void addMetaDataToPDF(Document iDocument) {
        if (iDocument == null) {
            return;
        }
        iDocument.addTitle(getProposalTitle());
        iDocument.addSubject("Hubble Space Telescope proposal");
        iDocument.addCreator("APT");
        HstProposalInformation lInfo = getProposalInformation();
        if (!fAnonymous && lInfo != null && lInfo.getPrincipalInvestigator() != null) {
            iDocument.addAuthor(lInfo.getPrincipalInvestigator());
        }
    }

    protected void addTitleToPDF(Document iDocument) throws DocumentException {
        if (iDocument == null) {
            return;
        }
        Paragraph lTitle = new Paragraph(getProposalTitle(), sTitleFont);
        lTitle.setAlignment(Element.ALIGN_CENTER);
        lTitle.setSpacingAfter(12f);
        iDocument.add(lTitle);
    }

    /** The principal investigator and the co-investigators; nothing when the view is anonymous. */
    protected void addInvestigatorTableToPDF(Document iDocument) throws DocumentException {
        HstProposalInformation lInfo = getProposalInformation();
        if (iDocument == null || fAnonymous || lInfo == null) {
            return;
        }
        iDocument.add(new Paragraph(40, "Investigators:\n\n", sBoldHeaderFont));
        PdfPTable lTable = new PdfPTable(2);
        lTable.setWidthPercentage(100);
        lTable.setWidths(new float[] { 15f, 85f });
        lTable.getDefaultCell().setBorder(Rectangle.BOTTOM);
        addDefaultCellToTable(lTable, "Role");
        addDefaultCellToTable(lTable, "Investigator");
        lTable.setHeaderRows(1);
        lTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        addDefaultCellToTable(lTable, "PI");
        addDefaultCellToTable(lTable, ensureContent(lInfo.getPrincipalInvestigator(), "<PRINCIPAL INVESTIGATOR>"));
        for (String lCoi : lInfo.getCoInvestigators()) {
            addDefaultCellToTable(lTable, "CoI");
            addDefaultCellToTable(lTable, lCoi);
        }
        iDocument.add(lTable);
    }

    /** A row of a label (bold, right-aligned) and its value. */
    protected void addLineToTable(PdfPTable iTable, String iLabel, String iValue) {
        PdfPCell lLabel = new PdfPCell(new Phrase(iLabel, sLabelFont));
        lLabel.setHorizontalAlignment(Element.ALIGN_RIGHT);
        lLabel.setBorder(Rectangle.NO_BORDER);
        lLabel.setPadding(4f);
        iTable.addCell(lLabel);
        addCellToTable(iTable, iValue, Element.ALIGN_LEFT);
    }

    /** A cell made like the table's default cell. */
    protected void addDefaultCellToTable(PdfPTable iTable, String iText) {
        iTable.addCell(new Phrase(iText, sCellFont));
    }

    /** A cell made like the table's default cell, with the alignment iAlign. */
    protected void addDefaultCellToTable(PdfPTable iTable, String iText, int iAlign) {
        PdfPCell lDefault = iTable.getDefaultCell();
        int lOldAlign = lDefault.getHorizontalAlignment();
        lDefault.setHorizontalAlignment(iAlign);
        addDefaultCellToTable(iTable, iText);
        lDefault.setHorizontalAlignment(lOldAlign);
    }

    /** An unbordered cell with the alignment iAlign. */
    protected void addCellToTable(PdfPTable iTable, String iText, int iAlign) {
        PdfPCell lCell = new PdfPCell(new Phrase(iText, sCellFont));
        lCell.setHorizontalAlignment(iAlign);
        lCell.setBorder(Rectangle.NO_BORDER);
        lCell.setPadding(4f);
        iTable.addCell(lCell);
    }
}
