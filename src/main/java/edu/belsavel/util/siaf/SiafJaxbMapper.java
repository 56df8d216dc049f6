/*
 * Converts one aperture entry between its object form and a SiafEntry XML element, field by field,
 * with each side mirroring the other's element names and units. Angles leave as plain numbers
 * (V2Ref and V3Ref in arcsec, V3IdlYAng in degrees) and come back through the matching Angle
 * factories. Vertex pairs are numbered from 1, and reading stops at the first missing number.
 */
package edu.belsavel.util.siaf;

import edu.belsavel.util.angle.Angle;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Maps a {@link SiafEntry} to and from its XML form (one {@code SiafEntry} element, as in the
 * files {@link SiafIo} reads). A round trip gives an independent copy without a manager.
 */
public final class SiafJaxbMapper {

    /**
     * Only static methods, so no instances.
     */
    private SiafJaxbMapper() {
    }

    public static Element siafEntry2Jaxb(SiafEntry iEntry) {
        Element lElement = new Element("SiafEntry");
        lElement.addContent(new Element("AperName").setText(iEntry.AperName));
        lElement.addContent(new Element("InstrName").setText(iEntry.InstrName));
        lElement.addContent(new Element("V2Ref").setText(Double.toString(iEntry.V2Ref.inArcsecs())));
        lElement.addContent(new Element("V3Ref").setText(Double.toString(iEntry.V3Ref.inArcsecs())));
        lElement.addContent(new Element("V3IdlYAng").setText(Double.toString(iEntry.V3IdlYAng.inDegrees())));
        lElement.addContent(new Element("VIdlParity").setText(Integer.toString(iEntry.VIdlParity)));
        // Each XIdlVert i is paired with YIdlVert i, so YIdlVert must be at least as long as
        // XIdlVert.
        for (int i = 0; i < iEntry.XIdlVert.length; i++) {
            lElement.addContent(new Element("XIdlVert" + (i + 1)).setText(Double.toString(iEntry.XIdlVert[i])));
            lElement.addContent(new Element("YIdlVert" + (i + 1)).setText(Double.toString(iEntry.YIdlVert[i])));
        }
        return lElement;
    }

    public static SiafEntry jaxb2SiafEntry(Element iElement) {
        SiafEntry lEntry = new SiafEntry();
        lEntry.AperName = iElement.getChildTextTrim("AperName");
        lEntry.InstrName = iElement.getChildTextTrim("InstrName");
        lEntry.V2Ref = Angle.arcsecs(Double.parseDouble(iElement.getChildTextTrim("V2Ref")));
        lEntry.V3Ref = Angle.arcsecs(Double.parseDouble(iElement.getChildTextTrim("V3Ref")));
        lEntry.V3IdlYAng = Angle.degrees(Double.parseDouble(iElement.getChildTextTrim("V3IdlYAng")));
        String lParity = iElement.getChildTextTrim("VIdlParity");
        // A missing VIdlParity element reads as -1.
        lEntry.VIdlParity = (lParity == null) ? -1 : Integer.parseInt(lParity);
        List<Double> lX = new ArrayList<>();
        List<Double> lY = new ArrayList<>();
        // The count comes from the X elements alone. With XIdlVert1 to XIdlVert4 present and no
        // XIdlVert5, both arrays get 4 values. A missing YIdlVert i makes Double.parseDouble throw
        // a NullPointerException.
        for (int i = 1; iElement.getChild("XIdlVert" + i) != null; i++) {
            lX.add(Double.parseDouble(iElement.getChildTextTrim("XIdlVert" + i)));
            lY.add(Double.parseDouble(iElement.getChildTextTrim("YIdlVert" + i)));
        }
        lEntry.XIdlVert = lX.stream().mapToDouble(Double::doubleValue).toArray();
        lEntry.YIdlVert = lY.stream().mapToDouble(Double::doubleValue).toArray();
        return lEntry;
    }
}
