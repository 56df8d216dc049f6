/*
 * Runs ProcessSIAF as a separate Java process in a temporary working folder, on a hand-built
 * fixed-column SIAF file, a mapping CSV and a template aperture file, then checks its console
 * report, exit status and the XML aperture file it writes. The helpers at the bottom build SIAF
 * lines: every record is padded to column 71 and then tagged with its type, and numbers use fixed
 * 15-character fields with four decimals. run starts the process with this JVM's java binary and
 * class path, and returns merged output and exit status. Further runs reuse the same files to
 * cover a new output file, an absolute SIAF path and an unreadable SIAF file.
 */
package edu.belsavel.hst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.nasa.gsfc.util.resources.Resources;
import gov.nasa.gsfc.util.resources.XMLResourcesReader;
import gov.nasa.gsfc.util.resources.XMLResourcesWriter;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessSIAFTest {

    @TempDir
    Path fDir;

    @Test
    void writesMappedAperturesAndChecksThemAgainstTheOcm() throws Exception {
        // Six apertures: two ACS fields (JHRC followed by two AQ corner records), two STIS
        // apertures, one ACS aperture missing from the map, and one WFII aperture.
        Files.writeString(fDir.resolve("siaf.dat"), String.join("\n",
                aj("JWFCENTER", -250.0, 300.0, "RECT", 202.0), continuation(202.0, -45.0), flip(" 1"), instrument("ACS"),
                aj("JHRC", 205.5, 470.5, "QUAD", 0.0), continuation(0.0, 0.0), flip("-1"), instrument("ACS"),
                quad(10.0, -10.0, 12.5, -10.0), quad(12.5, 12.5, 10.0, 12.5),
                aj("O52X2", 0.0, 0.0, "CIRC", 2.0), continuation(0.0, 0.0), flip(" 1"), instrument("STIS"),
                aj("OVIS", 1.0, 2.0, "RECT", 50.0), continuation(50.0, 0.0), flip(" 1"), instrument("STIS"),
                aj("JUNKNOWN", 1.0, 2.0, "CIRC", 2.0), continuation(0.0, 0.0), flip(" 1"), instrument("ACS"),
                aj("WFALL", 1.0, 2.0, "CIRC", 2.0), continuation(0.0, 0.0), flip(" 1"), instrument("WFII")) + "\n");
        // After the header line, each row maps a SIAF name; the last row joins two SIAF names with
        // " + " and becomes a composite whose Children are WFC and HRC.
        Files.writeString(fDir.resolve("map.csv"), String.join("\n",
                "# siafName, visualizePrimaryChild, vttName, config, aperture, specElem, defaultFOV, description",
                "JWFCENTER,true,WFC,ACS/WFC,WFC,,true,ACS WFC full field",
                "JHRC,true,HRC,ACS/HRC,HRC,,true,ACS HRC",
                "O52X2,true,52X2,STIS/CCD,52X2,G430L,false,STIS long slit",
                "OVIS,true,STIS CCD,STIS/CCD,50CCD,F999W,true,STIS CCD clear",
                "JWFCENTER + JHRC,true,ACS-COMP,ACS/WFC,WFC,,false,two ACS fields") + "\n");
        // The template holds only Version "2", which the run is expected to keep in its output.
        Resources lTemplate = new Resources();
        lTemplate.setDataValue("Version", "2");
        new XMLResourcesWriter().writeResources(lTemplate, fDir.resolve("apertures.dat").toString());

        // -os: supported elements only, so the HRC (restricted) fails its config check.
        Run lRun = run("-s", "siaf.dat", "-m", "map.csv", "-a", "apertures.dat", "-i", "ACS", "-i", "STIS", "-os", "-O", "-v");

        // The output is passed as the assertion message, so a failure prints the whole report.
        assertEquals(0, lRun.fStatus, lRun.fOutput);
        assertTrue(lRun.fOutput.contains("[ADDING]   [Rect : ACS : JWFCENTER] [ACS/WFC : WFC : ] "), lRun.fOutput);
        assertTrue(lRun.fOutput.contains("[WARNING]  [QUAD : ACS : JHRC] [ACS/HRC : HRC : ]  [REASON]  OCM verification failed: Config failed OCM check.Aperture failed OCM check. "), lRun.fOutput);
        // The STIS config and the G430L grating pass; F999W is no STIS spectral element.
        assertTrue(lRun.fOutput.contains("[ADDING]   [Circular : STIS : O52X2] [STIS/CCD : 52X2 : G430L] \n"), lRun.fOutput);
        // Apertures that pass their checks must produce no warning line.
        assertFalse(lRun.fOutput.contains("[WARNING]  [RECT : ACS : JWFCENTER]") || lRun.fOutput.contains("[WARNING]  [CIRC : STIS : O52X2]"), lRun.fOutput);
        assertTrue(lRun.fOutput.contains("[WARNING]  [RECT : STIS : OVIS] [STIS/CCD : 50CCD : F999W]  [REASON]  OCM verification failed: Spectral Element failed OCM check. "), lRun.fOutput);
        assertTrue(lRun.fOutput.contains("[IGNORING] [CIRC : ACS : JUNKNOWN] [? : ? : ?]  [REASON]  Siaf aperture not found in mapping file."), lRun.fOutput);
        assertTrue(lRun.fOutput.contains("[WARNING]  [? : ACS : ?] [WFC1 : ? : ?]  [REASON] ReverseOCM: Aperture found in PhaseII/OCM Tables, but not in Aperture.dat."), lRun.fOutput);
        assertTrue(lRun.fOutput.contains("Reverse OCM: Ignoring Instrument WFC3"), lRun.fOutput);
        // Five definitions: the four mapped apertures plus the composite. HRC is written despite
        // its warning, as the name list below confirms.
        assertTrue(lRun.fOutput.contains("Writing definitions for 5 apertures...\n\nFinished."), lRun.fOutput);

        Resources lTop = new XMLResourcesReader().readResources(fDir.resolve("apertures.dat").toString());
        assertEquals("2", lTop.getDataValueAsString("Version"));
        Vector<?> lApertures = lTop.getDataValueAsVector("FocalPlane");
        List<String> lNames = new ArrayList<>();
        for (Object lAperture : lApertures) {
            lNames.add(((Resources) lAperture).getDataValueAsString("Name"));
        }
        assertEquals(List.of("WFC", "HRC", "52X2", "STIS CCD", "ACS-COMP"), lNames);
        Resources lHrc = (Resources) lApertures.get(1);
        assertEquals("gov.nasa.gsfc.sea.science.QuadrilateralAperture", lHrc.getDataValueAsString("Class"));
        assertEquals("HST/ACS/wfc1", lHrc.getDataValueAsString("Instr"));
        assertEquals(-12.5, lHrc.getDataValueAsDouble("V1x"));
        assertEquals(470.5, lHrc.getDataValueAsDouble("YOffset"));
        Resources lSlit = (Resources) lApertures.get(2);
        // The O52X2 CIRC record gives 2.0, and the written Radius is expected to be 1.0.
        assertEquals(1.0, lSlit.getDataValueAsDouble("Radius"));
        assertEquals("HST/STIS", lSlit.getDataValueAsString("Instr"));
        Resources lComposite = (Resources) lApertures.get(4);
        assertEquals(List.of("WFC", "HRC"), lComposite.getDataValueAsVector("Children"));

        // An aperture file not there yet is written.
        Run lNew = run("-s", "siaf.dat", "-m", "map.csv", "-a", "new.dat", "-i", "ACS");
        assertEquals(0, lNew.fStatus, lNew.fOutput);
        assertEquals(3, new XMLResourcesReader().readResources(fDir.resolve("new.dat").toString()).getDataValueAsVector("FocalPlane").size());
        // A SIAF file named by its absolute path is read from there.
        Run lAbsolute = run("-s", fDir.resolve("siaf.dat").toString(), "-m", "map.csv", "-a", "absolute.dat", "-i", "ACS");
        assertEquals(0, lAbsolute.fStatus, lAbsolute.fOutput);

        // A SIAF file that can't be read ends the run with a failure status.
        Run lFailed = run("-s", "none.dat", "-m", "ALL", "-a", "apertures.dat");
        assertEquals(255, lFailed.fStatus, lFailed.fOutput);
        assertTrue(lFailed.fOutput.contains("[EXCEPTION] "), lFailed.fOutput);
    }

    private static final class Run {
        int fStatus;
        String fOutput;
    }

    /**
     * Uses the java binary of the running JVM; the working directory is the temporary folder, so
     * relative file names in the arguments resolve there.
     */
    private Run run(String... iArguments) throws Exception {
        List<String> lCommand = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", classPath(), ProcessSIAF.class.getName()));
        lCommand.addAll(List.of(iArguments));
        // Standard error is merged into standard output, and all output is read before waitFor, so
        // the child cannot stall on a full pipe.
        Process lProcess = new ProcessBuilder(lCommand).directory(fDir.toFile()).redirectErrorStream(true).start();
        Run lRun = new Run();
        lRun.fOutput = new String(lProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .replace(System.lineSeparator(), "\n");
        lRun.fStatus = lProcess.waitFor();
        return lRun;
    }

    private static String classPath() {
        // This JVM's class path, plus the URLs of the test class loader when it is a
        // URLClassLoader.
        StringBuilder lPath = new StringBuilder(System.getProperty("java.class.path"));
        if (ProcessSIAFTest.class.getClassLoader() instanceof URLClassLoader lLoader) {
            for (URL lUrl : lLoader.getURLs()) {
                lPath.append(File.pathSeparator).append(lUrl.getPath());
            }
        }
        return lPath.toString();
    }

    private static String number(double iValue) {
        // Locale.ROOT keeps the decimal point as "." under any default locale; the value is
        // right-aligned in 15 characters with four decimals, so 2.0 becomes "         2.0000".
        return String.format(Locale.ROOT, "%15.4f", iValue);
    }

    /** A fixed-column SIAF line: the body, blanks up to column 71, then the record type. */
    private static String record(String iBody, String iType) {
        // %-71s pads the body with blanks to 71 characters; a longer body is not cut and would
        // push the type further right.
        return String.format("%-71s%s", iBody, iType);
    }

    private static String aj(String iName, double iV2, double iV3, String iShape, double iMajor) {
        // Layout: name in 10 characters, V2, V3, shape in 4 characters, then the major-axis value.
        return record(String.format("%-10s", iName) + number(iV2) + number(iV3) + String.format("%-4s", iShape) + number(iMajor), "AJ");
    }

    private static String continuation(double iMinor, double iAngle) {
        // Layout: minor-axis value, 30 blanks, then the angle.
        return record(number(iMinor) + " ".repeat(30) + number(iAngle), "AJ");
    }

    private static String flip(String iFlip) {
        // The flip text is placed as given, such as " 1" or "-1".
        return record(iFlip, "AJ");
    }

    private static String instrument(String iInstrument) {
        return record(String.format("%-4s", iInstrument), "AJ");
    }

    private static String quad(double iX0, double iY0, double iX1, double iY1) {
        // Each AQ record holds two corner points, so JHRC needs two of them for its four corners.
        return record(number(iX0) + number(iY0) + number(iX1) + number(iY1), "AQ");
    }
}
