package edu.belsavel.utilities;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter accepting directories and the files with one extension.
 */
public class FileExtensionFilter extends FileFilter {

    private final String fExtension;
    private final String fDescription;

    /**
     * @param iExtension the extension without the dot, e.g. "csv"
     */
    public FileExtensionFilter(String iExtension, String iDescription) {
        fExtension = iExtension;
        fDescription = iDescription;
    }

    @Override
    public boolean accept(File iFile) {
        return iFile.isDirectory() || iFile.getName().toLowerCase().endsWith("." + fExtension.toLowerCase());
    }

    @Override
    public String getDescription() {
        return fDescription;
    }
}
