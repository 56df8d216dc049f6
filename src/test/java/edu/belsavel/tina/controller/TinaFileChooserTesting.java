package edu.belsavel.tina.controller;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Answers the program's file chooser as a user does: starts what opens it, chooses a file in it
 * and approves.
 */
public final class TinaFileChooserTesting {

    private TinaFileChooserTesting() {
    }

    /**
     * Runs iOpen later on the event thread, waits (up to ten seconds) for the file chooser it
     * shows, chooses iFile there and approves, then waits for what iOpen does after; gives the
     * chooser.
     */
    public static JFileChooser choose(Runnable iOpen, File iFile) throws Exception {
        SwingUtilities.invokeLater(iOpen);
        JFileChooser[] lChooser = new JFileChooser[1];
        for (int i = 0; i < 100 && lChooser[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window lWindow : Window.getWindows()) {
                    if (lWindow.isShowing() && lWindow instanceof JDialog lDialog && lDialog.getContentPane().getComponentCount() > 0
                            && lDialog.getContentPane().getComponent(0) instanceof JFileChooser lShown) {
                        lChooser[0] = lShown;
                    }
                }
            });
        }
        if (lChooser[0] == null) {
            throw new AssertionError("no file chooser");
        }
        SwingUtilities.invokeAndWait(() -> {
            lChooser[0].setSelectedFile(iFile);
            lChooser[0].approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> { });
        return lChooser[0];
    }
}
