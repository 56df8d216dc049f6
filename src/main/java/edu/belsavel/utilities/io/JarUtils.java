package edu.belsavel.utilities.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers for reading archives and streams.
 */
public final class JarUtils {

    private JarUtils() {
    }

    /**
     * The content of entry iEntryName of the zip (JAR) archive iArchive, read into memory.
     *
     * @return the content, or null if the archive has no such entry
     */
    public static InputStream getInputStream(File iArchive, String iEntryName) throws IOException {
        try (ZipFile lZip = new ZipFile(iArchive)) {
            ZipEntry lEntry = lZip.getEntry(iEntryName);
            if (lEntry == null) {
                return null;
            }
            try (InputStream lIn = lZip.getInputStream(lEntry)) {
                return new ByteArrayInputStream(lIn.readAllBytes());
            }
        }
    }

    /**
     * The whole text of iStream (UTF-8), lines joined with "\n"; the stream is closed.
     *
     * @return the text, or null if iStream is null or can't be read
     */
    public static String getStringByBufferedReader(InputStream iStream) {
        if (iStream == null) {
            return null;
        }
        try (BufferedReader lReader = new BufferedReader(new InputStreamReader(iStream, StandardCharsets.UTF_8))) {
            return lReader.lines().collect(Collectors.joining("\n"));
        } catch (IOException | java.io.UncheckedIOException e) {
            return null;
        }
    }
}
