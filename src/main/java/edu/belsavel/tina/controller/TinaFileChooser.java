package edu.belsavel.tina.controller;

import edu.belsavel.utilities.view.TinaOptionPane;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * The program's one file chooser, used through static methods so that it remembers the last
 * directory between uses. A dialog shows the given filters (the first is selected; none means all
 * files; null asks for a folder); in multiple mode an open dialog may select several files.
 */
public final class TinaFileChooser {

    private static JFileChooser sChooser = null;

    private TinaFileChooser() {
    }

    private static synchronized JFileChooser getChooser() {
        if (sChooser == null) {
            sChooser = new JFileChooser();
        }
        return sChooser;
    }

    /** Shows an open dialog titled iTitle; returns a JFileChooser option (APPROVE_OPTION...). */
    public static int showOpenDialog(FileFilter[] iFilters, String iTitle) {
        JFileChooser lChooser = prepare(iFilters, iTitle);
        return lChooser.showOpenDialog(null);
    }

    /**
     * Shows a save dialog titled iTitle; returns a JFileChooser option (APPROVE_OPTION...). The
     * caller asks about replacing an existing file ({@link #confirmFileReplace}).
     */
    public static int showSaveDialog(FileFilter[] iFilters, String iTitle) {
        JFileChooser lChooser = prepare(iFilters, iTitle);
        lChooser.setMultiSelectionEnabled(false);
        return lChooser.showSaveDialog(null);
    }

    /** Asks whether iFile may be replaced. */
    public static boolean confirmFileReplace(File iFile) {
        return TinaOptionPane.showConfirmDialog(null, iFile.getName() + " exists. Replace it?", "Replace File",
                                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public static File getSelectedFile() {
        return getChooser().getSelectedFile();
    }

    /** The files chosen in multiple mode (or the one file chosen otherwise). */
    public static File[] getSelectedFiles() {
        JFileChooser lChooser = getChooser();
        File[] lFiles = lChooser.getSelectedFiles();
        if (lFiles.length == 0 && lChooser.getSelectedFile() != null) {
            lFiles = new File[]{lChooser.getSelectedFile()};
        }
        return lFiles;
    }

    /** The directory the last dialog ended in. */
    public static File getSelectedDirectory() {
        return getChooser().getCurrentDirectory();
    }

    /** The file the next dialog proposes (its directory becomes the current one). */
    public static void setSelectedFile(File iFile) {
        getChooser().setSelectedFile(iFile);
    }

    public static void setCurrentDirectory(File iDirectory) {
        getChooser().setCurrentDirectory(iDirectory);
    }

    /** Whether open dialogs let the user choose several files. */
    public static void setMultipleMode(boolean iMultiple) {
        getChooser().setMultiSelectionEnabled(iMultiple);
    }

    private static JFileChooser prepare(FileFilter[] iFilters, String iTitle) {
        JFileChooser lChooser = getChooser();
        lChooser.setDialogTitle(iTitle);
        lChooser.resetChoosableFileFilters();
        lChooser.setFileSelectionMode(iFilters == null ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        FileFilter[] lFilters = iFilters == null ? new FileFilter[0] : iFilters;
        lChooser.setAcceptAllFileFilterUsed(lFilters.length == 0);
        for (FileFilter lFilter : lFilters) {
            lChooser.addChoosableFileFilter(lFilter);
        }
        if (lFilters.length > 0) {
            lChooser.setFileFilter(lFilters[0]);
        }
        return lChooser;
    }
}
