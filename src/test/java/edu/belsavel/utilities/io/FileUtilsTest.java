/*
 * Tests FileUtils.addInputStreams on an archive in a temporary folder and reads its entries back
 * through JarUtils. Named in-memory streams are added in three rounds. With the last argument
 * false an entry of the same name is replaced; with true the existing entry is kept. A new name is
 * added in both modes.
 */
package edu.belsavel.utilities.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    private static NamedInputStream entry(String iName, String iText) {
        return new NamedInputStream(iName, new ByteArrayInputStream(iText.getBytes(StandardCharsets.UTF_8)));
    }

    private static String read(File iArchive, String iEntry) throws Exception {
        return JarUtils.getStringByBufferedReader(JarUtils.getInputStream(iArchive, iEntry));
    }

    @Test
    void addedEntriesReplaceOrKeepThoseInTheArchive(@TempDir Path iDir) throws Exception {
        File lArchive = new File(iDir.toFile(), "proposal.apt");
        // The first call creates the archive with two entries.
        FileUtils.addInputStreams(lArchive, new NamedInputStream[]{entry("doc.xml", "<doc/>"), entry("OP-cache/1.xml", "old")}, false);

        // Replaces 1.xml with "new"; doc.xml, not named in this call, must still be there
        // afterwards.
        FileUtils.addInputStreams(lArchive, new NamedInputStream[]{entry("OP-cache/1.xml", "new")}, false);
        assertEquals("<doc/>", read(lArchive, "doc.xml"));
        assertEquals("new", read(lArchive, "OP-cache/1.xml"));

        // With true, 1.xml keeps "new" from the previous round while 2.xml, absent so far, is
        // added.
        FileUtils.addInputStreams(lArchive, new NamedInputStream[]{entry("OP-cache/1.xml", "newer"), entry("OP-cache/2.xml", "two")}, true);
        assertEquals("new", read(lArchive, "OP-cache/1.xml"));
        assertEquals("two", read(lArchive, "OP-cache/2.xml"));

        // A name missing from the archive yields a null stream; try-with-resources accepts null
        // and skips closing it.
        try (InputStream lMissing = JarUtils.getInputStream(lArchive, "OP-cache/3.xml")) {
            assertNull(lMissing);
        }
    }
}
