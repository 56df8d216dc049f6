/*
 * Wraps a caller-supplied content panel above OK, Apply and Cancel buttons, each tagged for
 * analytics tracking. The caller's three listeners go to the matching buttons. OK and Cancel also
 * hide the dialog, while Apply leaves it open. The constructor lays out, packs and shows the
 * dialog before it returns.
 */
package edu.belsavel.orbitplanner.view;

import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.tina.undo.AnalyticsAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class OkDialog extends JDialog {

    protected JPanel        fContent;
    protected ActionListener fOkListener;
    protected ActionListener fApplyListener;
    protected ActionListener fCancelListener;

    /**
     * Shared by OK and Cancel. It hides the dialog rather than disposing it, so the dialog keeps
     * its state and can be shown again.
     */
    protected ActionListener fCloseListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            closeDialog();
        }
    };

    protected JButton   fOkButton;
    protected JButton   fApplyButton;
    protected JButton   fCancelButton;


    public OkDialog(String iTitle, JPanel iContent, ActionListener iOkListener, ActionListener iApplyListener, ActionListener iCancelListener) {
        setTitle(iTitle);

        fContent = iContent;
        fOkListener = iOkListener;
        fApplyListener = iApplyListener;
        fCancelListener = iCancelListener;

        setupPanel();
    }

    protected void setupPanel() {
        JPanel  lSouthPanel = new JPanel();

        this.getContentPane().add(fContent, BorderLayout.CENTER);

        // Each button gets its own analytics key under the OP category, so the three presses are
        // tracked apart.
        fOkButton = AnalyticsAction.addAnalytics(new JButton("OK"), AnalyticsTracker.Category.OP,"OkDialog/Ok");
        fOkButton.addActionListener(fOkListener);
        fOkButton.addActionListener(fCloseListener);
        lSouthPanel.add(fOkButton);

        fApplyButton = AnalyticsAction.addAnalytics(new JButton("Apply"), AnalyticsTracker.Category.OP,"OkDialog/Apply");
        fApplyButton.addActionListener(fApplyListener);
        lSouthPanel.add(fApplyButton);

        fCancelButton = AnalyticsAction.addAnalytics(new JButton("Cancel"), AnalyticsTracker.Category.OP,"OkDialog/Cancel");
        fCancelButton.addActionListener(fCancelListener);
        fCancelButton.addActionListener(fCloseListener);
        lSouthPanel.add(fCancelButton);

        this.getContentPane().add(lSouthPanel, BorderLayout.SOUTH);

        // pack sizes the dialog to fit the content and the button row before it is made visible.
        pack();

        this.setVisible(true);
    }

    protected void closeDialog() {
        this.hide();
    }



}
