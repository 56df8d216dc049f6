/*
 * Builds the dialog on the calling thread but shows it, and applies every later change, on the
 * Swing event thread, so worker threads can report progress directly. The volatile flags are
 * shared between the worker and the event thread: the worker reads the cancel flag, and the queued
 * show checks the closed flag.
 */
package edu.belsavel.mptui.progress;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A progress dialog like javax.swing.ProgressMonitor, with a further message line under the
 * note. It may be updated from any thread; it closes itself when the progress reaches the
 * maximum, or on close(). Cancel marks it canceled and closes it.
 */
public class ProgressMonitor {

    private final int fMax;
    private final JDialog fDialog;
    private final JLabel fNote;
    private final JLabel fExtraMessage = new JLabel(" ");
    private final JProgressBar fBar;
    /**
     * Set on the event thread by Cancel and read by the worker through isCanceled, hence volatile.
     */
    private volatile boolean fCanceled = false;
    /**
     * Lets a close() made before the queued show runs keep the dialog from ever appearing.
     */
    private volatile boolean fClosed = false;

    public ProgressMonitor(Component iParent, String iTitle, String iNote, int iMin, int iMax) {
        fMax = iMax;
        Window lOwner = (iParent == null) ? null : SwingUtilities.getWindowAncestor(iParent);
        fDialog = new JDialog(lOwner, iTitle);
        // A blank note becomes a space so the label keeps its line height before a note is set.
        fNote = new JLabel(iNote == null || iNote.isEmpty() ? " " : iNote);
        fBar = new JProgressBar(iMin, iMax);
        JButton lCancel = new JButton("Cancel");
        lCancel.addActionListener(e -> {
            fCanceled = true;
            close();
        });
        // One column with as many rows as added: title, note, extra message.
        JPanel lText = new JPanel(new GridLayout(0, 1));
        lText.add(new JLabel(iTitle));
        lText.add(fNote);
        lText.add(fExtraMessage);
        JPanel lPanel = new JPanel(new BorderLayout(5, 5));
        lPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        lPanel.add(lText, BorderLayout.NORTH);
        lPanel.add(fBar, BorderLayout.CENTER);
        JPanel lButtons = new JPanel();
        lButtons.add(lCancel);
        lPanel.add(lButtons, BorderLayout.SOUTH);
        fDialog.add(lPanel);
        fDialog.setSize(420, 190);
        fDialog.setLocationRelativeTo(iParent);
        onEdt(() -> {
            if (!fClosed) {
                fDialog.setVisible(true);
            }
        });
    }

    public void setProgress(int iProgress) {
        // Reaching the maximum closes instead of filling the bar; with a maximum of 100, progress
        // 100 disposes the dialog.
        if (iProgress >= fMax) {
            close();
        } else {
            onEdt(() -> fBar.setValue(iProgress));
        }
    }

    /** The note shows as HTML, so its lines stay lines. */
    public void setNote(String iNote) {
        // The ampersand is escaped first so the later "&lt;" is not escaped again; "a<b\nc"
        // becomes "<html>a&lt;b<br>c</html>".
        String lHtml = "<html>" + (iNote == null ? "" : iNote.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>")) + "</html>";
        onEdt(() -> fNote.setText(lHtml));
    }

    public void setExtraMessage(String iMessage) {
        onEdt(() -> fExtraMessage.setText(iMessage == null || iMessage.isEmpty() ? " " : iMessage));
    }

    public boolean isCanceled() {
        return fCanceled;
    }

    public void close() {
        fClosed = true;
        onEdt(fDialog::dispose);
    }

    private static void onEdt(Runnable iRunnable) {
        // On the event thread the change runs at once; other threads queue it in call order.
        if (SwingUtilities.isEventDispatchThread()) {
            iRunnable.run();
        } else {
            SwingUtilities.invokeLater(iRunnable);
        }
    }
}
