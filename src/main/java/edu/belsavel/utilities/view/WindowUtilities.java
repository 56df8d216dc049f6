package edu.belsavel.utilities.view;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Static helpers for stand-alone windows.
 */
public final class WindowUtilities {

    private WindowUtilities() {
    }

    /** Uses the platform's look and feel; if it can't be set, the current one stays. */
    public static void setNativeLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.err.println("Error setting native look and feel: " + e);
        }
    }

    /** Shows iContent alone in a new frame of the given size; closing the frame ends the program. */
    public static JFrame openInJFrame(Component iContent, int iWidth, int iHeight, String iTitle) {
        JFrame lFrame = new JFrame(iTitle);
        lFrame.setSize(iWidth, iHeight);
        lFrame.getContentPane().add(iContent, BorderLayout.CENTER);
        lFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        lFrame.setVisible(true);
        return lFrame;
    }
}
