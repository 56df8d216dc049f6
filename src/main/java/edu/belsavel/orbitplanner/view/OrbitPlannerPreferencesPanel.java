/*
 * A Swing editor for an OrbitPlannerPreferences model, made of five check boxes and five path
 * fields, each path field with a "..." button that opens a shared file chooser. The constructor
 * builds the widgets and then loads the model's values into them. writeToModel copies the widget
 * state back and asks the model to write its properties. The OK, Apply and Cancel listeners are
 * public fields for a hosting dialog to attach to its buttons: OK and Apply save, while Cancel
 * throws away edits by reloading from the model.
 */
package edu.belsavel.orbitplanner.view;

import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.orbitplanner.OrbitPlannerPreferences;
import edu.belsavel.tina.undo.AnalyticsAction;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OrbitPlannerPreferencesPanel extends JPanel {

    /**
     * Every refresh and write dereferences this, so a null model fails at the first
     * refreshFromModel call inside the constructor.
     */
    protected OrbitPlannerPreferences fModel = null;

    protected JCheckBox fVerboseBox;
    protected JCheckBox fStartTransServerBox;
    protected JCheckBox fUseGuiBox;
    protected JCheckBox fUseTransServerBox;
    protected JCheckBox fWriteTvDescBox;
    protected JTextField fOutputDirTF;
    protected JTextField fTransImageTF;
    protected JTextField fTransOutputDirTF;
    protected JTextField fTransOutputLogTF;
    protected JTextField fTdfFileTF;

    /**
     * One chooser serves all five buttons, so it keeps its last directory between uses; each
     * listener resets the selection mode before showing it.
     */
    protected JFileChooser fChooser = new JFileChooser(System.getProperty("user.dir"));
    /**
     * Holds the "..." buttons and also serves as the parent component of the chooser dialog.
     */
    protected JPanel fChooserPanel = new JPanel();

    public OrbitPlannerPreferencesPanel(OrbitPlannerPreferences iModel) {

        // setupPanel must run before refreshFromModel, because the check box and text field
        // references stay null until setupPanel creates them.
        fModel = iModel;

        // do all the setting up
        setupPanel();

        // refresh the panel
        refreshFromModel();
    }

    //----------------------
    // SETUP
    //----------------------

    public void setupPanel() {

        JPanel lTextPanel = new JPanel();
        JPanel lLabelPanel = new JPanel();
        JPanel lTextFieldPanel = new JPanel();
        JPanel lCheckBoxPanel = new JPanel();


        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        lCheckBoxPanel.setLayout(new BoxLayout(lCheckBoxPanel, BoxLayout.Y_AXIS));
        // Zero rows and one column lets the grid grow downward, so this panel ends up as two
        // equal-height rows: the check boxes, then the labelled path fields.
        setLayout(new GridLayout(0, 1));

        // checkboxes
        lCheckBoxPanel.add(fVerboseBox = new JCheckBox("Verbose"));
        lCheckBoxPanel.add(fStartTransServerBox = new JCheckBox("Start Trans Server"));
        lCheckBoxPanel.add(fUseGuiBox = new JCheckBox("Use GUI"));
        lCheckBoxPanel.add(fUseTransServerBox = new JCheckBox("Use Trans Server"));
        lCheckBoxPanel.add(fWriteTvDescBox = new JCheckBox("Write TV Desc Files"));

        add(lCheckBoxPanel);

        // the textfields
        lTextPanel.setLayout(new GridLayout(0, 1));
        // Labels, text fields and chooser buttons sit in three separate one-column grids, so rows
        // line up only while all three are added in the same order.
        lTextPanel.add(fOutputDirTF = new JTextField(40));
        lTextPanel.add(fTransImageTF = new JTextField(40));
        lTextPanel.add(fTransOutputDirTF = new JTextField(40));
        lTextPanel.add(fTransOutputLogTF = new JTextField(40));
        lTextPanel.add(fTdfFileTF = new JTextField(40));

        // the labels for the textfields
        lLabelPanel.setLayout(new GridLayout(0, 1));
        lLabelPanel.add(new JLabel("Output Directory"));
        lLabelPanel.add(new JLabel("Trans Image File"));
        lLabelPanel.add(new JLabel("Trans Output Directory"));
        lLabelPanel.add(new JLabel("Trans Output Log File"));
        lLabelPanel.add(new JLabel("TDF File"));

        // one "..." chooser button per text field, picking directories or files
        fChooserPanel.setLayout(new GridLayout(0, 1));
        // The output directory comes first, so the first button picks directories, and the Trans
        // Image field below it picks files.
        addChooserButtonForTextField(fOutputDirTF, fChooserPanel, JFileChooser.DIRECTORIES_ONLY);
        addChooserButtonForTextField(fTransImageTF, fChooserPanel, JFileChooser.FILES_ONLY);
        addChooserButtonForTextField(fTransOutputDirTF, fChooserPanel, JFileChooser.DIRECTORIES_ONLY);
        addChooserButtonForTextField(fTransOutputLogTF, fChooserPanel, JFileChooser.FILES_ONLY);
        addChooserButtonForTextField(fTdfFileTF, fChooserPanel, JFileChooser.FILES_ONLY);

        lTextFieldPanel.setLayout(new BorderLayout());

        lTextFieldPanel.add(lLabelPanel, BorderLayout.WEST);
        lTextFieldPanel.add(lTextPanel, BorderLayout.CENTER);
        lTextFieldPanel.add(fChooserPanel, BorderLayout.EAST);

        add(lTextFieldPanel);
    } // end of setupPanel()

    /**
     * Adds one "..." button to iPanel, tracked for analytics, whose listener shows the shared
     * chooser in mode iMode and writes the chosen path into iTextField.
     */
    protected void addChooserButtonForTextField(JTextField iTextField, JPanel iPanel, int iMode) {
        final class ChooserListener implements ActionListener {

            private JTextField textField;
            int fileSelectionMode;

            public ChooserListener(JTextField tf, int fsMode) {
                this.textField = tf;
                this.fileSelectionMode = fsMode;
            }

            public void actionPerformed(ActionEvent e) {

                // set the chooser mode - directories or files?
                fChooser.setFileSelectionMode(fileSelectionMode);

                // "Select" replaces the chooser's approve-button text.
                int retVal = fChooser.showDialog(fChooserPanel, "Select");
                // If the dialog is cancelled or closed, the field keeps its current text.
                if (retVal == JFileChooser.APPROVE_OPTION) {
                    textField.setText(fChooser.getSelectedFile().getPath());
                }


            }

        }

        // All five buttons report the same analytics label, so the events do not say which field
        // was being edited.
        JButton lChooserButton = AnalyticsAction.addAnalytics(new JButton("..."), AnalyticsTracker.Category.OP,
                                                              "OrbitPlannerPreferencesPanel/Chooser");
        iPanel.add(lChooserButton);
        lChooserButton.addActionListener(new ChooserListener(iTextField, iMode));
    } // end of addChooserButtonForTextField()


    //--------------------
    // OK / CANCEL
    //--------------------

    public ActionListener fOkListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            doOK();
        }

    };

    /**
     * Saves before calling closePanel, so closing never drops the edits.
     */
    public void doOK() {
        // call writeToModel()
        writeToModel();

        // then close the panel
        closePanel();
    } // end of doOK()

    public ActionListener fApplyListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            doApply();
        }

    };

    /**
     * Saves without closing, and later edits can still be saved again or discarded.
     */
    public void doApply() {
        writeToModel();
    }

    public ActionListener iCancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            doCancel();
        }

    };

    /**
     * Reloads after closing so the panel shows the model's saved values when it is opened again.
     * Anything already saved with Apply stays, because Cancel only returns to the model's current
     * state.
     */
    public void doCancel() {
        // close the panel
        closePanel();

        // refresh the panel so the changes are
        // all voided
        refreshFromModel();
    } // end of doCancel()

    //-------------------
    // HELPERS
    //-------------------

    public void refreshFromModel() {
        fVerboseBox.setSelected(fModel.getVerbose());
        fStartTransServerBox.setSelected(fModel.getStartTransServer());
        fUseGuiBox.setSelected(fModel.getUseGui());
        fUseTransServerBox.setSelected(fModel.getUseTransServer());
        fWriteTvDescBox.setSelected(fModel.getWriteTvDesc());
        fOutputDirTF.setText(fModel.getOutputDir());
        fTransImageTF.setText(fModel.getTransImage());
        fTransOutputDirTF.setText(fModel.getTransOutputDir());
        fTransOutputLogTF.setText(fModel.getTransOutputLog());
        fTdfFileTF.setText(fModel.getTdfFile());
    } // end of refreshFromModel

    /**
     * A hook for subclasses to hide or dispose of the panel's window; doOK and doCancel both call
     * it.
     */
    public void closePanel() {
        // does nothing by default
    } // end of closePanel()

    /**
     * Text is copied exactly as typed, with no check, so an empty field stores an empty string.
     */
    public void writeToModel() {
        // write the properties from the panel
        // to the preferences model
        fModel.setVerbose(fVerboseBox.isSelected());
        fModel.setStartTransServer(fStartTransServerBox.isSelected());
        fModel.setUseGui(fUseGuiBox.isSelected());
        fModel.setUseTransServer(fUseTransServerBox.isSelected());
        fModel.setWriteTvDesc(fWriteTvDescBox.isSelected());
        fModel.setOutputDir(fOutputDirTF.getText());
        fModel.setTransImage(fTransImageTF.getText());
        fModel.setTransOutputDir(fTransOutputDirTF.getText());
        fModel.setTransOutputLog(fTransOutputLogTF.getText());
        fModel.setTdfFile(fTdfFileTF.getText());

        // now tell the model to write the properties
        fModel.writeProperties();
    }

} // end of OrbitPlannerPreferencesPanel class
