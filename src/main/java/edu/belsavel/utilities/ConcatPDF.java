package edu.belsavel.utilities;

import java.io.FileOutputStream;
import java.io.IOException;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

/**
 * Joins PDF files into one.
 */
public final class ConcatPDF {

    private ConcatPDF() {
    }

    /** Writes the pages of iInputFiles, in order, to the new PDF file iOutputFile. */
    public static void concatenate(String[] iInputFiles, String iOutputFile) throws IOException, DocumentException {
        Document lDocument = null;
        PdfCopy lCopy = null;
        try (FileOutputStream lOut = new FileOutputStream(iOutputFile)) {
            for (String lInput : iInputFiles) {
                PdfReader lReader = new PdfReader(lInput);
                try {
                    if (lDocument == null) {
                        lDocument = new Document(lReader.getPageSizeWithRotation(1));
                        lCopy = new PdfCopy(lDocument, lOut);
                        lDocument.open();
                    }
                    for (int lPage = 1; lPage <= lReader.getNumberOfPages(); lPage++) {
                        lCopy.addPage(lCopy.getImportedPage(lReader, lPage));
                    }
                    lCopy.freeReader(lReader);
                } finally {
                    lReader.close();
                }
            }
            if (lDocument != null) {
                lDocument.close();
            }
        }
    }
}
