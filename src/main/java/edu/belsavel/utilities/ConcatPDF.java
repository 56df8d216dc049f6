package edu.belsavel.utilities;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * Writes the pages of iInputFiles, in order, to the new PDF file iOutputFile. The inputs are
     * read first, so iOutputFile is not touched when one of them can't be read.
     */
    public static void concatenate(String[] iInputFiles, String iOutputFile) throws IOException, DocumentException {
        List<PdfReader> lReaders = new ArrayList<>();
        try {
            for (String lInput : iInputFiles) {
                lReaders.add(new PdfReader(lInput));
            }
            Document lDocument = null;
            PdfCopy lCopy = null;
            try (FileOutputStream lOut = new FileOutputStream(iOutputFile)) {
                for (PdfReader lReader : lReaders) {
                    if (lDocument == null) {
                        lDocument = new Document(lReader.getPageSizeWithRotation(1));
                        lCopy = new PdfCopy(lDocument, lOut);
                        lDocument.open();
                    }
                    for (int lPage = 1; lPage <= lReader.getNumberOfPages(); lPage++) {
                        lCopy.addPage(lCopy.getImportedPage(lReader, lPage));
                    }
                    lCopy.freeReader(lReader);
                }
                if (lDocument != null) {
                    lDocument.close();
                }
            }
        } finally {
            for (PdfReader lReader : lReaders) {
                lReader.close();
            }
        }
    }
}
