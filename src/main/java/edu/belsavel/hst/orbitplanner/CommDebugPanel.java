package edu.belsavel.hst.orbitplanner;

import java.awt.GridLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Diagnostic Panel for communications.
 *
 */

public class CommDebugPanel extends JDialog
{
    /**
     * Starts empty and 80 columns wide; getTestMessage returns whatever text it holds, possibly
     * empty.
     */
    protected JTextField fTestMessageField = new JTextField("", 80);
    protected JPanel fPanel = new JPanel();
    protected JPanel fButtonPanel = new JPanel();

    /**
     * Constructor initializes diagnostic panel
     */
    public CommDebugPanel()
    {
        // create/setup the dialog
        super((JFrame)null, "Comm Debug");
        // Field initializers have already run by this point, so setupPanel can lay out the text
        // field and button panel.
        setupPanel();
    }

    /**
     * Hook for setting the actions of the buttons; does nothing here.
     */
    public void setActions(Action iStartTrans, Action iStopTrans, Action iNewQueue, Action iTestMessage, Action iTransVersion)
    {
    }

    /**
     * Each call appends one button; the dialog is not packed again here, so its size stays as set
     * in setupPanel.
     */
    public void addAction(Action iNewAction)
    {
        fButtonPanel.add(new JButton(iNewAction));
    }

    /**
     * Get the value of the test message contained in the test message field.
     */
    public String getTestMessage()
    {
        return fTestMessageField.getText();
    }

     /**
     * Create the components for the dialog/panel
     */
    protected void setupPanel()
    {
        // setup the test message field
        JLabel lTestLabel = new JLabel("Test Message");
        JPanel lTestMessagePanel = new JPanel();
        lTestLabel.setLabelFor(fTestMessageField);
        lTestMessagePanel.add(lTestLabel);
        lTestMessagePanel.add(fTestMessageField);

        // setup the panel
        fPanel.setLayout(new GridLayout(2, 1));
        fPanel.add(lTestMessagePanel);
        fPanel.add(fButtonPanel);

        getContentPane().add(fPanel);

        pack();
    }

    /**
     * perform any debug initialization
     */
    public void debug()
    {

    }
}
