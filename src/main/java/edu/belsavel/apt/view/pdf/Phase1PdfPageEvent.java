package edu.belsavel.apt.view.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Draws the header of every page of a Phase I proposal's PDF: the telescope, cycle, category
 * and proposal ID on the left, the page number on the right, the title under them and a rule
 * across the page. The header sits above the writer's "art" box (or the page margin without one).
 */
public class Phase1PdfPageEvent extends PdfPageEventHelper {

    private static final Font sHeaderFont = new Font(Font.HELVETICA, 9, Font.NORMAL);
    private static final Font sHeaderTitleFont = new Font(Font.HELVETICA, 9, Font.ITALIC);

    private final String fTelescope;
    private final String fTitle;
    private final String fId;
    private final String fCycle;
    private final String fCategory;

    public Phase1PdfPageEvent(String iTelescope, String iTitle, String iId, String iCycle, String iCategory) {
        fTelescope = iTelescope;
        fTitle = iTitle;
        fId = iId;
        fCycle = iCycle;
        fCategory = iCategory;
    }

    /** "Hubble Space Telescope Cycle 33 GO Proposal 1234", leaving out what is not known. */
    String getHeaderText() {
        StringBuilder lText = new StringBuilder((fTelescope == null) ? "" : fTelescope);
        if (fCycle != null) {
            lText.append(" Cycle ").append(fCycle);
        }
        if (fCategory != null) {
            lText.append(' ').append(fCategory);
        }
        lText.append(" Proposal");
        if (fId != null) {
            lText.append(' ').append(fId);
        }
        return lText.toString().trim();
    }

    @Override
    public void onEndPage(PdfWriter iWriter, Document iDocument) {
        Rectangle lBox = iWriter.getBoxSize("art");
        float lLeft = (lBox != null) ? lBox.getLeft() : iDocument.left();
        float lRight = (lBox != null) ? lBox.getRight() : iDocument.right();
        float lTop = ((lBox != null) ? lBox.getTop() : iDocument.top()) + 24;
        PdfContentByte lCanvas = iWriter.getDirectContent();
        ColumnText.showTextAligned(lCanvas, Element.ALIGN_LEFT, new Phrase(getHeaderText(), sHeaderFont), lLeft, lTop, 0);
        ColumnText.showTextAligned(lCanvas, Element.ALIGN_RIGHT, new Phrase("Page " + iWriter.getPageNumber(), sHeaderFont), lRight, lTop, 0);
        if (fTitle != null) {
            ColumnText.showTextAligned(lCanvas, Element.ALIGN_LEFT, new Phrase(fTitle, sHeaderTitleFont), lLeft, lTop - 11, 0);
        }
        lCanvas.setLineWidth(0.5f);
        lCanvas.moveTo(lLeft, lTop - 15);
        lCanvas.lineTo(lRight, lTop - 15);
        lCanvas.stroke();
    }
}
