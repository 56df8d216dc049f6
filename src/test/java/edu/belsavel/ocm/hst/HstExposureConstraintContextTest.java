/*
 * Drives HstExposureConstraintContext with a map of chosen attribute values and checks the values
 * its inference offers for other attributes at different availability levels. After each change
 * the map is passed to setSelf again. names keeps the set's iteration order, so list comparisons
 * also check order.
 */
package edu.belsavel.ocm.hst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.ocm.Availability;
import edu.belsavel.ocm.BaseRelativeConstraintObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class HstExposureConstraintContextTest {

    @Test
    void infersLegalValuesFromTheChosenOnesAtTheAvailabilityLevel() {
        HstExposureConstraintContext lContext = new HstExposureConstraintContext(HstConstraintManager.getInstance());
        Map<String, String> lSelf = new HashMap<>();
        lSelf.put(HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE, "WFC3");
        lContext.setSelf(lSelf);

        // Supported is the default level; each level also offers the more open ones before it.
        assertFalse(lContext.getInferenceResults(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE).getLegalValues().contains("FQ232N"));
        lContext.setAvailability(Availability.AVAILABLE);
        assertTrue(lContext.getInferenceResults(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE).getLegalValues().contains("FQ232N"));
        lSelf.put(HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE, "ACS");
        lContext.setSelf(lSelf);
        assertEquals(List.of("ACS/WFC", "ACS/SBC"), names(lContext.getCurrentAvailableElements(HstExposureConstraintContext.CONFIG_ATTRIBUTE)));
        lContext.setAvailability(Availability.RESTRICTED);
        // ACS/HRC appears only once the level is RESTRICTED.
        assertEquals(List.of("ACS/WFC", "ACS/SBC", "ACS/HRC"), names(lContext.getCurrentAvailableElements(HstExposureConstraintContext.CONFIG_ATTRIBUTE)));

        // Each chosen value narrows the others, but not itself: the STIS M grating allows its own
        // central wavelengths and slits, and the other gratings stay legal.
        lSelf.put(HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE, "STIS");
        lSelf.put(HstExposureConstraintContext.CONFIG_ATTRIBUTE, "STIS/CCD");
        lSelf.put(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE, "G430M");
        lContext.setSelf(lSelf);
        // G430M's ten central wavelengths.
        assertEquals(Set.of("3165", "3423", "3680", "3936", "4194", "4451", "4706", "4961", "5216", "5471"),
                lContext.getInferenceResults("Wavelength").getLegalValues());
        // List.copyOf keeps the set's iteration order, so the slit order is checked too.
        assertEquals(List.of("52X0.05", "52X0.1", "52X0.2", "52X0.5", "52X2"),
                List.copyOf(lContext.getInferenceResults(HstExposureConstraintContext.APERTURE_ATTRIBUTE).getLegalValues()));
        // G430M is chosen, yet all five elements remain available.
        assertEquals(List.of("MIRROR", "G430L", "G750L", "G430M", "G750M"),
                names(lContext.getCurrentAvailableElements(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE)));

        // A wavelength rules out the exposures that have none (imaging), and a null value counts
        // as not chosen.
        lSelf.put(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE, null);
        lSelf.put("Wavelength", "4300");
        lContext.setSelf(lSelf);
        // Only G430L is legal for STIS/CCD with wavelength 4300.
        assertEquals(Set.of("G430L"), lContext.getInferenceResults(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE).getLegalValues());
        assertEquals(Set.of("Spectroscopic"), lContext.getInferenceResults(HstExposureConstraintContext.SCIENCE_MODE_ATTRIBUTE).getLegalValues());
    }

    /**
     * Collects names in the set's iteration order.
     */
    private static List<String> names(Set<BaseRelativeConstraintObject> iElements) {
        List<String> lNames = new ArrayList<>();
        for (BaseRelativeConstraintObject lElement : iElements) {
            lNames.add(lElement.getName());
        }
        return lNames;
    }
}
