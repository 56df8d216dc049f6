/*
 * Runs HstExposuresSeaAperturesMap.main, captures what it prints, and checks the four exposures
 * listed for the prism aperture. It then asks the shared instance for a default in each direction:
 * from aperture name to exposure, and from exposure to aperture name.
 */
package edu.belsavel.apt.hst.hst.sea.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import org.junit.jupiter.api.Test;

class HstExposuresSeaAperturesMapTest {

    @Test
    void mainPrintsTheExposuresOfThePrismAperture() throws Exception {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        PrintStream lOld = System.out;
        System.setOut(new PrintStream(lOut, true));
        try {
            HstExposuresSeaAperturesMap.main(new String[0]);
        } finally {
            System.setOut(lOld);
        }
        // Two spectral elements times two apertures give four entries, with the spectral element
        // changing more slowly than the aperture.
        assertEquals("[{Config=ACS/SBC, SpectralElement=PR110L, Mode=ACCUM, Aperture=SBC}, "
                + "{Config=ACS/SBC, SpectralElement=PR110L, Mode=ACCUM, Aperture=SBC-FIX}, "
                + "{Config=ACS/SBC, SpectralElement=PR130L, Mode=ACCUM, Aperture=SBC}, "
                + "{Config=ACS/SBC, SpectralElement=PR130L, Mode=ACCUM, Aperture=SBC-FIX}]",
                lOut.toString().trim());

        // Each side has its own default: the prism aperture's is SBC-FIX, the exposure's is the prism aperture.
        HstExposuresSeaAperturesMap lMap = HstExposuresSeaAperturesMap.getInstance();
        // The HashMap built by exposure is compared by entries, so it equals any returned Map
        // holding the same four pairs.
        assertEquals(exposure("SBC-FIX", "PR110L"), lMap.getDefaultObservatoryExposure("ACS", "SBC (w/ Prism)"));
        assertEquals("SBC (w/ Prism)", lMap.getDefaultSeaApertureName(exposure("SBC", "PR130L")));
    }

    /**
     * Builds an exposure keyed by the class's constants, with config fixed at ACS/SBC and mode at
     * ACCUM, so only aperture and spectral element vary between calls.
     */
    private static HashMap<String, String> exposure(String iAperture, String iSpectralElement) {
        HashMap<String, String> lExposure = new HashMap<>();
        lExposure.put(HstExposuresSeaAperturesMap.APERTURE, iAperture);
        lExposure.put(HstExposuresSeaAperturesMap.CONFIG, "ACS/SBC");
        lExposure.put(HstExposuresSeaAperturesMap.MODE, "ACCUM");
        lExposure.put(HstExposuresSeaAperturesMap.SPECTRAL_ELEMENT, iSpectralElement);
        return lExposure;
    }
}
