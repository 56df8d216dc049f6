/*
 * Checks two lookup tables. A ParameterMap holds values under partial parameter maps and is
 * queried with a SynonymMap whose keys are reached through aliases. A DoubleVicinityMap holds
 * values under numbers and is queried with a number plus an integer argument.
 */
package edu.belsavel.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ParameterMapTest {

    @Test
    void lookupsMatchThroughSynonymsAndNearbyKeys() throws Exception {
        ParameterMap lTable = new ParameterMap();
        lTable.put(Map.of("instrument", "ACS", "detector", "SBC"), "sbc");
        lTable.put(Map.of("instrument", "ACS"), "any ACS");
        lTable.put(Map.of("instrument", "STIS"), "stis");

        SynonymMap lExposure = new SynonymMap();
        lExposure.put("Instrument", "ACS");
        lExposure.put("Detector", "SBC");
        lExposure.put("ExposureTime", 100.0);
        lExposure.addSynonym("instrument", "Instrument");
        lExposure.addSynonym("detector", "Detector");
        // The exposure's aliased keys give instrument ACS and detector SBC, so both the
        // ACS-and-SBC entry and the ACS-only entry match and STIS does not; the extra ExposureTime
        // key does not stop either match.
        assertEquals(Set.of("sbc", "any ACS"), Set.copyOf(lTable.get(lExposure).values()));
        assertEquals("stis", lTable.getExactMatch(Map.of("instrument", "STIS")));

        DoubleVicinityMap lColors = new DoubleVicinityMap();
        lColors.put(0.0, "A0V");
        lColors.put(0.6, "G2V");
        // 0.4 lies between the keys 0.0 and 0.6: with 0 the lower key's value is expected, with 1
        // or 2 the upper key's, and -0.1, below both keys, gives null.
        assertEquals("A0V", lColors.get(0.4, 0));
        assertEquals("G2V", lColors.get(0.4, 1));
        assertEquals("G2V", lColors.get(0.4, 2));
        assertNull(lColors.get(-0.1, 0));
    }
}
