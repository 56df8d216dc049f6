/*
 * Lays out the same OK, Apply and Cancel row as OkDialog, but sends the buttons to the overridable
 * doOK, doApply and doCancel hooks instead of caller listeners. The whole dialog is built in this
 * class's constructor, which calls content() and initiallyVisible() before the subclass's own
 * fields are initialized, so overrides must not rely on those fields.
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

/**
 * Base for OK/Apply/Cancel dialogs in the OP tool whose buttons are tracked
 * with the AnalyticsTracker mechanism. Subclasses supply the content panel
 * and the button actions.
 */
public abstract class OkDialog2 extends JDialog
{
    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * the buttons are wired.
     */
    protected ActionListener fOkListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            doOK();
        }
    };

    protected ActionListener fApplyListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            doApply();
        }
    };

    protected ActionListener fCancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            doCancel();
        }
    };

    protected ActionListener fCloseListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            closeDialog();
        }
    };


    public OkDialog2(String title)
    {
        setTitle(title);

        JPanel southPanel = new JPanel();

        // content() is called exactly once, here; the default returns an empty panel.
        getContentPane().add(content(), BorderLayout.CENTER);

        JButton lOkButton = AnalyticsAction.addAnalytics(new JButton("OK"), AnalyticsTracker.Category.OP,"OkDialog2/Ok");
        lOkButton.addActionListener(fOkListener);
        lOkButton.addActionListener(fCloseListener);
        southPanel.add(lOkButton);

        JButton lApplyButton = AnalyticsAction.addAnalytics(new JButton("Apply"), AnalyticsTracker.Category.OP,"OkDialog2/Apply");
        lApplyButton.addActionListener(fApplyListener);
        southPanel.add(lApplyButton);

        JButton lCancelButton = AnalyticsAction.addAnalytics(new JButton("Cancel"), AnalyticsTracker.Category.OP,"OkDialog2/Cancel");
        lCancelButton.addActionListener(fCancelListener);
        lCancelButton.addActionListener(fCloseListener);
        southPanel.add(lCancelButton);

        getContentPane().add(southPanel, BorderLayout.SOUTH);

        pack();

        // Returning false from initiallyVisible lets a subclass finish its own setup and show the
        // dialog later.
        if (initiallyVisible()) setVisible(true);
    }


    protected JPanel content() { return new JPanel(); }

    protected void setupPanel() { }

    protected void doOK() { }

    protected void doApply() { }

    protected void doCancel() { }

    protected boolean initiallyVisible() { return true; }

    /**
     * Hides without disposing, so the dialog can be shown again.
     */
    protected void closeDialog() { hide(); }

}
