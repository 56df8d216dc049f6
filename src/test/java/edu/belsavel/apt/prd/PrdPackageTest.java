/*
 * Loads a PRD package through PrdManagerInterface.initializePrd, first from the built-in resources
 * under PREFIX, then from a ZIP named by a system property, and reads its XML resources and dither
 * files with DitherTable. A ZIP path that cannot be opened falls back to the built-in package.
 * Both properties are cleared after each test so a path or version set by one test cannot leak
 * into another.
 */
package edu.belsavel.apt.prd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrdPackageTest {

    /**
     * System property that may name a PRD ZIP to load in place of the built-in one.
     */
    private static final String PATH_PROPERTY = "test.prd.path";
    private static final String VERSION_PROPERTY = "test.prd.version";
    /**
     * Class-path folder that holds the built-in test PRD.
     */
    private static final String PREFIX = "/edu/belsavel/apt/prd/testprd/";

    @AfterEach
    void clearProperties() {
        System.clearProperty(PATH_PROPERTY);
        System.clearProperty(VERSION_PROPERTY);
    }

    @Test
    void loadsTheBuiltInPrdAndItsDithers() throws Exception {
        // With PATH_PROPERTY unset, the built-in package under PREFIX is loaded.
        PrdPackage lPrd = PrdManagerInterface.initializePrd(PATH_PROPERTY, "TEST_PRD_PATH_UNSET", PREFIX, VERSION_PROPERTY);
        assertEquals("PRDTEST-1", lPrd.version());
        // item(1) is the second Subarray element, in document order.
        assertEquals("SUB64", lPrd.readResource("Subarrays.xml").getElementsByTagName("Subarray").item(1).getAttributes().getNamedItem("name").getNodeValue());
        assertNull(lPrd.readResourceIfPresent("Missing.xml"));

        // Each dither name maps to its list of points, in file order.
        Map<String, List<Point2D.Double>> lDithers = DitherTable.loadDitherFile(lPrd.getPrdFile("dithers.txt"), "dithers.txt");
        assertEquals(List.of(new Point2D.Double(0, 0), new Point2D.Double(0.5, 0.5)), lDithers.get("BOX-2"));
        assertEquals(3, lDithers.get("LINE-3").size());
        // EMPTY is followed straight away by another name line, so it has no points and
        // loadDitherFile rejects the whole stream with a message naming it. BOX, with its point
        // line "1 0 0", would have been valid.
        assertEquals("Dither 'EMPTY' has no points.", assertThrows(IllegalArgumentException.class,
                () -> DitherTable.loadDitherFile(stream("EMPTY\nBOX\n1 0 0\n"), "bad.txt")).getMessage());
    }

    /** A ZIP named by the property replaces the built-in PRD; its base name is the version and its folder. */
    @Test
    void loadsAPrdZipGivenByProperty(@TempDir Path iDir) throws Exception {
        // The base name PRDTEST-2 is the version, and every entry sits under a folder of that same
        // name.
        Path lZip = iDir.resolve("PRDTEST-2.zip");
        // try-with-resources closes the ZIP, writing its central directory before the file is read
        // below.
        try (ZipOutputStream lOut = new ZipOutputStream(new FileOutputStream(lZip.toFile()))) {
            lOut.putNextEntry(new ZipEntry("PRDTEST-2/Subarrays.xml"));
            lOut.write("<Subarrays><Subarray name=\"SUB32\"/></Subarrays>".getBytes(StandardCharsets.UTF_8));
            lOut.putNextEntry(new ZipEntry("PRDTEST-2/dithers.txt"));
            lOut.write("ONE\n1 2.0 3.0\n".getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty(PATH_PROPERTY, lZip.toString());
        PrdPackage lPrd = PrdManagerInterface.initializePrd(PATH_PROPERTY, "TEST_PRD_PATH_UNSET", PREFIX, VERSION_PROPERTY);
        assertEquals("PRDTEST-2", lPrd.version());
        assertEquals("SUB32", lPrd.readResource("Subarrays.xml").getElementsByTagName("Subarray").item(0).getAttributes().getNamedItem("name").getNodeValue());
        // The line "1 2.0 3.0" gives the point (2.0, 3.0); the first column is not part of the
        // point.
        assertEquals(Map.of("ONE", List.of(new Point2D.Double(2, 3))), DitherTable.loadDitherFile(lPrd.getPrdFile("dithers.txt"), "dithers.txt"));
        // A built-in package made after it still reads its own files.
        PrdPackage lBuiltIn = new PrdPackage(PREFIX, VERSION_PROPERTY);
        assertEquals("PRDTEST-1", lBuiltIn.version());
        assertEquals(3, DitherTable.loadDitherFile(lBuiltIn.getPrdFile("dithers.txt"), "dithers.txt").get("LINE-3").size());

        // A ZIP that can't be opened falls back to the built-in PRD.
        System.clearProperty(VERSION_PROPERTY);
        // A file: URL pointing at a ZIP that does not exist in the temporary folder.
        System.setProperty(PATH_PROPERTY, "file:" + iDir.resolve("absent.zip"));
        assertEquals("PRDTEST-1", PrdManagerInterface.initializePrd(PATH_PROPERTY, "TEST_PRD_PATH_UNSET", PREFIX, VERSION_PROPERTY).version());
    }

    private static InputStream stream(String iText) {
        return new ByteArrayInputStream(iText.getBytes(StandardCharsets.UTF_8));
    }
}
