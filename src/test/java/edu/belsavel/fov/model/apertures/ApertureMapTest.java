package edu.belsavel.fov.model.apertures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import edu.belsavel.apt.model.toolinterfaces.aladin.AladinExposure;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.sea.science.ApertureIF;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

/** The aperture an exposure's setup maps to, over the shipped SIAF and name map. */
class ApertureMapTest {

    private static AladinExposure exposure(String iConfig, String iAperture, String iElement, String iElement2, Point2D.Double iOffset) {
        return new AladinExposure() {
            public String getNoDisplay() { return null; }
            public String getNICFocus() { return ""; }
            public String getConfig() { return iConfig; }
            public String getAperture() { return iAperture; }
            public String getSpectralElement() { return iElement; }
            public String getSpectralElement2() { return iElement2; }
            public Point2D.Double getAladinFovOffset() { return iOffset; }
            public Coords getAladinTarget() { return null; }
            public Coords getAladinTargetAt(double iEpoch) { return null; }
            public void setAladinTarget(Coords iTarget) { }
            public Double getAladinOrient() { return null; }
            public void setAladinOrient(Double iOrient) { }
        };
    }

    @Test
    void exposureSetupsMapToSiafApertures() {
        ApertureMap lMap = ApertureMap.getInstance();
        // The spectral element picks the map line; a second element that has no line is passed over.
        assertEquals("O52X2E1", lMap.getApertureFromExposure(exposure("STIS/CCD", "52X2", "G750L", "", null)).getSiafName());
        assertEquals("O52X2", lMap.getApertureFromExposure(exposure("STIS/CCD", "52X2", "F28X50LP", "G430L", null)).getSiafName());
        // No element given: the wildcard line.
        ApertureIF lSbc = lMap.getApertureFromExposure(exposure("ACS/SBC", "SBC", "F140LP", "", null));
        assertEquals("JSBC", lSbc.getSiafName());
        assertEquals(new Point2D.Double(205.5, 471.5), lSbc.getReferenceOffset());
        // A FoV offset gives a copy whose corners are moved and whose reference point is not.
        ApertureIF lMoved = lMap.getApertureFromExposure(exposure("ACS/SBC", "SBC", "F140LP", "", new Point2D.Double(0, 10)));
        assertEquals("SBCOffset", lMoved.getName());
        assertEquals(lSbc.getReferenceOffset(), lMoved.getReferenceOffset());
        Point2D.Double lRef = lSbc.getReferenceOffset();
        assertEquals(10.0, lMoved.getRelativeVPosition(lRef, false)[0].distance(lSbc.getRelativeVPosition(lRef, false)[0]), 1e-9);
        assertNull(lMap.getApertureFromExposure(exposure("NICMOS/NIC1", "NIC1", "F110W", "", null)));
    }
}
