/*
 * Tests the map between SIAF names and Phase II names. One test runs the map's main program
 * against the shipped map file and checks the aperture listing it prints to standard error. The
 * other test writes a small map file, rewrites it through the map, reads it back, and checks every
 * column and every lookup.
 */
package edu.belsavel.hst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SiafPhase2NameMapTest {

    /** The shipped map has a four-column line (no aperture), which the load must accept. */
    @Test
    void mainPrintsLastSiafNamePerAperture() {
        // Standard error goes to an in-memory buffer so the whole listing that main prints can be
        // read as one string afterwards.
        ByteArrayOutputStream lErr = new ByteArrayOutputStream();
        PrintStream lOld = System.err;
        // The stream autoflushes, so nothing printed stays behind in a buffer when the stream is
        // read.
        System.setErr(new PrintStream(lErr, true));
        try {
            SiafPhase2NameMap.main(new String[0]);
        } finally {
            // Restoring the old stream in finally keeps a failing main from leaving standard error
            // redirected for the tests that run later.
            System.setErr(lOld);
        }
        // Line ends become "\n" so the text block below matches on every platform, including those
        // that end lines with "\r\n".
        String lOut = lErr.toString().replace(System.lineSeparator(), "\n");
        // The listing starts with two empty lines and the map's default toString, whose hash
        // suffix changes from run to run, so only the prefix is checked.
        assertTrue(lOut.startsWith("\n\nlMap = edu.belsavel.hst.SiafPhase2NameMap@"), lOut);
        // Each expected line is an aperture name, two tabs and a SIAF name; the text block's
        // closing delimiter leaves a final "\n", so the listing must end exactly there.
        assertTrue(lOut.endsWith("""
            50CCD\t\tOVIS
            52X2\t\tO52X2E1
            BOA\t\tLBOA
            HRC\t\tJHRC
            IR\t\tIWFC3IR
            PSA\t\tLPSA
            SBC\t\tJSBC
            SBC-FIX\t\tJSBCFIX
            UVIS\t\tIWFC3UVIS
            WFC\t\tJWFCENTER
            WFC-FIX\t\tJWFC1 + JWFC2
            WFC1\t\tJWFC1
            WFC2\t\tJWFC2
            """), lOut);
    }

    /** A written map reads back with every column in place, the visualize flag included. */
    @Test
    void writtenMapReadsBackUnshifted(@TempDir Path iDir) throws Exception {
        File lFile = iDir.resolve("map.csv").toFile();
        // The first row fills all eight columns. The second row has only four, with no aperture,
        // visualize flag, spectral element or description.
        Files.writeString(lFile.toPath(), "JSBC,false,SBC,ACS/SBC,SBC-AP,PR110L,true,SBC prism\nFGS1R,true,FGS1,FGS\n");
        // Loading and then writing to the same file replaces the plain rows with the map's own
        // format, with "header" passed as the header lines.
        new SiafPhase2NameMap(lFile).writeNameMapFile(lFile, new String[] {"header"});

        // A fresh map reads the rewritten file, so the checks below test the write and the read
        // together.
        SiafPhase2NameMap lMap = new SiafPhase2NameMap(lFile);
        SiafPhase2NameMapElement lSbc = lMap.getMapElementFromSiafName("JSBC");
        assertFalse(lSbc.getVisualizePrimaryChild());
        assertEquals("SBC", lSbc.getVTTName());
        assertEquals("ACS/SBC", lSbc.getPhase2Config());
        assertEquals(lSbc, lMap.getMapElementFromPhase2Name("SBC-AP"));
        assertEquals("PR110L", lSbc.getPhase2SpectralElement());
        assertTrue(lSbc.getDefaultFOV());
        assertEquals("SBC prism", lSbc.getDescription());
        // An exposure key joins the config, the aperture and the spectral element with colons, and
        // it leads back to the first row's SIAF name.
        assertEquals("JSBC", lMap.getSiafNameFromExposureKey("ACS/SBC:SBC-AP:PR110L"));
        // The four-column row reads back with an empty aperture rather than a null one.
        assertEquals("", lMap.getMapElementFromSiafName("FGS1R").getPhase2Aperture());
    }
}
