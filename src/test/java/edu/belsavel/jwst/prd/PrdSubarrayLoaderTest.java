/*
 * Builds a subarray loader over Subarrays.xml tied to its own test project at OSS version 8.6
 * rather than the global one, reads several readout values, then changes that project's version
 * and checks that the frame read times follow.
 */
package edu.belsavel.jwst.prd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.prd.PrdPackage;
import edu.belsavel.apt.utilities.compatibility.Compatibility;
import edu.belsavel.apt.utilities.compatibility.Project;

import java.util.Set;

import org.junit.jupiter.api.Test;

class PrdSubarrayLoaderTest {

    @Test
    void subarraysFollowTheOssVersion() {
        Project lOss = Compatibility.defineProject("P1_TEST_OSS", "P1_TEST_OSS", "8.6", "0",
                Project.VersionComparator.numericVersionComparator);
        MirNrsSubarrayLoader lLoader = new MirNrsSubarrayLoader(
                new PrdPackage("/edu/belsavel/jwst/prd/", "jwst.prd.version").readResource("Subarrays.xml"), lOss);

        assertEquals(10.73676, lLoader.getFrameReadTime("FULL", "NRSRAPID"), 1e-9);
        assertEquals(4, lLoader.getNumOutputs("FULL", "NRSRAPID"));
        assertEquals(256, lLoader.getRows("ALLSLITS", "NRS"));
        assertEquals(1032, lLoader.getColumns("FULL", "FAST"));
        assertTrue(lLoader.isValidSubarrayReadoutPattern("SUB2048", "NRSRAPID"));
        assertFalse(lLoader.isValidSubarrayReadoutPattern("SUB2048", "NRS"));
        // An invalid subarray and pattern pair yields 0 rows rather than an exception.
        assertEquals(0, lLoader.getRows("SUB2048", "NRS"));
        // Only versions 8.4 and 9.0 hold an entry for this key.
        assertEquals(Set.of("8.4", "9.0"),
                lLoader.getAvailableVersions().get(new PrdSubarrayLoader.SubarrayKey("NIRSPEC", "FULL", "NRSIRS2", 4)));

        // FULL/NRSRAPID reads 10.73676 at 8.6 and 10.5 at 9.1.
        lOss.setVersion("9.1");
        assertEquals(10.5, lLoader.getFrameReadTime("FULL", "NRSRAPID"), 1e-9);
        lOss.setVersion("8.0");
        assertEquals(14.58889, lLoader.getFrameReadTime("FULL", "NRSIRS2"), 1e-9);
    }
}
