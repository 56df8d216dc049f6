/*
 * Swing file-chooser filter that shows directories and files whose name ends with a given
 * extension, also carrying a description and a suggested default file name.
 */
package edu.belsavel.bot.tool;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class BotFileFilter extends FileFilter  {

    private final String fExtension;
    private final String fDescription;
    private final String fDefaultFileName;

    public BotFileFilter(String iDescription, String iExtension, String iDefaultFileName) {
        this.fExtension = iExtension;
        this.fDescription = iDescription;
        this.fDefaultFileName = iDefaultFileName;
    }

    public String getDefaultFileName() {
        return fDefaultFileName;
    }

    public boolean accept(File f) {
        // Only the file name is lowercased, so the extension must be given in lower case to match
        // names containing letters.
        return (f.getName().toLowerCase().endsWith(this.fExtension) || f.isDirectory());
    }

    public String getExtension () {
        return this.fExtension;
    }

    public String getDescription() {
        return this.fDescription;
    }

}
