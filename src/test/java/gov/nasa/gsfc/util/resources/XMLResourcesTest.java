/*
 * Writes a nested Resources tree to a file in a temporary folder with XMLResourcesWriter, reads it
 * back with XMLResourcesReader, and checks that each typed getter returns the value that was
 * written. The values cover a string, a double, an integer, a boolean, a vector of strings, and a
 * Resources held inside a vector. The test then checks the reader's error cases.
 */
package gov.nasa.gsfc.util.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLResourcesTest {

    @Test
    void writtenResourcesReadBackWithTheirTypes(@TempDir Path iDir) throws Exception {
        Resources lAperture = new Resources();
        lAperture.setDataValue("Name", "ACS/WFC");
        lAperture.setDataValue("XOffset", 1.5);
        lAperture.setDataValue("Rows", 2);
        lAperture.setDataValue("Primary", true);
        Vector<Object> lChildren = new Vector<>();
        lChildren.add("WFC1");
        lChildren.add("WFC2");
        lAperture.setDataValue("Children", lChildren);
        // The aperture is wrapped in a vector, so the round trip covers a Resources nested in a
        // list as well as plain values.
        Vector<Object> lFocalPlane = new Vector<>();
        lFocalPlane.add(lAperture);
        Resources lTop = new Resources();
        lTop.setDataValue("Version", "1");
        lTop.setDataValue("FocalPlane", lFocalPlane);

        String lFile = new File(iDir.toFile(), "apertures.dat").getPath();
        new XMLResourcesWriter().writeResources(lTop, lFile);
        Resources lRead = new XMLResourcesReader().readResources(lFile);

        assertEquals("1", lRead.getDataValueAsString("Version"));
        // The nested entry must come back as a Resources element of the vector, or this cast fails
        // with a ClassCastException.
        Resources lReadAperture = (Resources) lRead.getDataValueAsVector("FocalPlane").get(0);
        assertEquals("ACS/WFC", lReadAperture.getDataValueAsString("Name"));
        assertEquals(1.5, lReadAperture.getDataValueAsDouble("XOffset"));
        assertEquals(2, lReadAperture.getDataValueAsInteger("Rows"));
        assertTrue(lReadAperture.getDataValueAsBoolean("Primary"));
        // Vector equality compares element by element, so both child names must come back as equal
        // strings in their original order.
        assertEquals(lChildren, lReadAperture.getDataValueAsVector("Children"));

        // Readers tell a missing value from one of the wrong type.
        assertThrows(IllegalArgumentException.class, () -> lReadAperture.getDataValueAsDouble("Angle"));
        // Name holds the string ACS/WFC, which exists but cannot be read as a double, unlike the
        // absent Angle above.
        assertThrows(InvalidTypeConversionException.class, () -> lReadAperture.getDataValueAsDouble("Name"));
        // A file not there yet holds no resources; one that is no resources file can't be read.
        assertFalse(new XMLResourcesReader().readResources(new File(iDir.toFile(), "none.dat").getPath()).containsDataKey("Version"));
        // This file exists but holds plain text, unlike the missing none.dat checked just above.
        java.nio.file.Files.writeString(iDir.resolve("bad.dat"), "no XML");
        assertNull(new XMLResourcesReader().readResources(iDir.resolve("bad.dat").toString()));
    }
}
