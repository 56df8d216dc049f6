package edu.belsavel.util.siaf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Reads a SIAF XML file: a root holding one {@code SiafEntry} element per aperture, each with the
 * SIAF columns as child elements (AperName, InstrName, V2Ref, V3Ref, V3IdlYAng, VIdlParity in
 * arcsec/degrees, XIdlVert1..n, YIdlVert1..n, and optionally DrawnApertures, space-separated).
 */
public class SiafIo {

    /** The entries of the file, all attached to one new {@link SiafManager}. */
    public SiafEntries load(InputStream iInput) throws IOException {
        try {
            Document lDocument = new SAXBuilder().build(iInput);
            SiafEntries lEntries = new SiafEntries();
            for (Element lElement : lDocument.getRootElement().getChildren("SiafEntry")) {
                lEntries.add(SiafJaxbMapper.jaxb2SiafEntry(lElement));
            }
            SiafManager lManager = new SiafManager(lEntries);
            for (Element lElement : lDocument.getRootElement().getChildren("SiafEntry")) {
                String lDrawn = lElement.getChildTextTrim("DrawnApertures");
                if (lDrawn != null && !lDrawn.isEmpty()) {
                    lManager.setDrawnApertures(lElement.getChildTextTrim("AperName"), Arrays.asList(lDrawn.split("\\s+")));
                }
            }
            return lEntries;
        } catch (JDOMException e) {
            throw new IOException("Bad SIAF file: " + e.getMessage(), e);
        }
    }
}
