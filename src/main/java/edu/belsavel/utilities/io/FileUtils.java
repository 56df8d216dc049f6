package edu.belsavel.utilities.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static file helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** iFile, with ".iExtension" added unless its name already ends so (in any case). */
    public static File fileWithExtension(File iFile, String iExtension) {
        String lSuffix = "." + iExtension;
        if (iFile.getName().toLowerCase().endsWith(lSuffix.toLowerCase())) {
            return iFile;
        }
        return new File(iFile.getPath() + lSuffix);
    }

    /**
     * Writes each stream as an entry, named by the stream, into the zip (JAR) archive iArchive,
     * which is created if absent; the streams are closed. An entry the archive already holds is
     * replaced, or, with iKeepExisting, kept and the stream not written.
     */
    public static void addInputStreams(File iArchive, NamedInputStream[] iStreams, boolean iKeepExisting)
            throws IOException {
        Set<String> lExisting = new HashSet<>();
        Set<String> lAdded = new HashSet<>();
        for (NamedInputStream lStream : iStreams) {
            lAdded.add(lStream.getName());
        }
        File lTemp;
        try {
            lTemp = File.createTempFile(iArchive.getName(), ".tmp", iArchive.getAbsoluteFile().getParentFile());
        } catch (IOException | RuntimeException e) {
            closeAll(iStreams);
            throw e;
        }
        try {
            try (ZipOutputStream lOut = new ZipOutputStream(new FileOutputStream(lTemp))) {
                if (iArchive.exists()) {
                    try (ZipInputStream lIn = new ZipInputStream(new FileInputStream(iArchive))) {
                        for (ZipEntry lEntry = lIn.getNextEntry(); lEntry != null; lEntry = lIn.getNextEntry()) {
                            lExisting.add(lEntry.getName());
                            if (!lAdded.contains(lEntry.getName()) || iKeepExisting) {
                                lOut.putNextEntry(new ZipEntry(lEntry.getName()));
                                lIn.transferTo(lOut);
                                lOut.closeEntry();
                            }
                        }
                    }
                }
                for (NamedInputStream lStream : iStreams) {
                    try (InputStream lIn = lStream) {
                        if (!(iKeepExisting && lExisting.contains(lStream.getName()))) {
                            lOut.putNextEntry(new ZipEntry(lStream.getName()));
                            lIn.transferTo(lOut);
                            lOut.closeEntry();
                        }
                    }
                }
            }
            Files.move(lTemp.toPath(), iArchive.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            closeAll(iStreams);
            Files.deleteIfExists(lTemp.toPath());
        }
    }

    /** Closes every stream, ignoring failures; closing an already closed stream has no effect. */
    private static void closeAll(NamedInputStream[] iStreams) {
        for (NamedInputStream lStream : iStreams) {
            try {
                lStream.close();
            } catch (IOException lIgnored) {
            }
        }
    }
}
