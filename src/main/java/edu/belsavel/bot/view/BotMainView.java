/*
 * Builds the Bright Object Tool panel around two results panels that share one BotTool, each
 * wrapped with its settings in a tab. The four action buttons all act through getSelectedPanel,
 * which picks the panel by tab index, so the order of the addTab calls decides which panel a
 * button reaches. The host pushes content in through updateDisplay, clearDisplay and
 * showFieldRatePopup, which are forwarded to the panels. The proper motion box writes the user's
 * choice to the tool's extent provider, and setApplyProperMotionEnabled shows the stored state.
 */
package edu.belsavel.bot.view;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtentProvider;
import edu.belsavel.bot.tool.BotCatalog;
import edu.belsavel.bot.tool.BotTool;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The main view of the Bright Object Tool: a tab per catalog (GSC2, GALEX) with its summary table
 * and settings, the Update, Save, Print and Details buttons acting on the shown tab, and the
 * control that applies proper motion to the targets (kept in the extent provider).
 */
public class BotMainView extends JComponent {

    /**
     * Kept as a constant because setApplyProperMotionEnabled rebuilds the label from it each time;
     * appending to the current text would stack one epoch suffix on another.
     */
    private static final String APPLY_PM_TEXT = "Apply proper motion";

    private final BotTool fBotTool;
    private final BotGsc2ResultsPanel fGsc2Panel;
    private final BotGalexResultsPanel fGalexPanel;
    private final JTabbedPane fTabs = new JTabbedPane();
    private final JButton fUpdateButton = new JButton("Update");
    private final JButton fSaveButton = new JButton("Save...");
    private final JButton fPrintButton = new JButton("Print...");
    private final JButton fDetailsButton = new JButton("Details...");
    private final JCheckBox fApplyPmBox = new JCheckBox(APPLY_PM_TEXT);

    public BotMainView(BotTool iTool) {
        fBotTool = iTool;
        fGsc2Panel = new BotGsc2ResultsPanel(iTool);
        fGalexPanel = new BotGalexResultsPanel(iTool);

        // GSC2 becomes tab 0 and GALEX tab 1, and getSelectedPanel maps those indices back to
        // panels, so adding or reordering tabs means changing both places.
        addTab("GSC2", fGsc2Panel);
        addTab("GALEX", fGalexPanel);

        fUpdateButton.setToolTipText("Check the selected exposures against the catalog of the shown tab");
        fUpdateButton.addActionListener(new BotViewButtons.DisablingButtonListener(fUpdateButton) {
            @Override
            public void buttonPressed() {
                // The panel is looked up at click time, so the action goes to the tab shown when
                // the button was pressed.
                getSelectedPanel().updateButtonPressed();
            }
        });
        fSaveButton.addActionListener(new BotViewButtons.DisablingButtonListener(fSaveButton) {
            @Override
            public void buttonPressed() {
                getSelectedPanel().saveButtonPressed();
            }
        });
        fPrintButton.addActionListener(new BotViewButtons.DisablingButtonListener(fPrintButton) {
            @Override
            public void buttonPressed() {
                getSelectedPanel().printButtonPressed();
            }
        });
        fDetailsButton.addActionListener(new BotViewButtons.DisablingButtonListener(fDetailsButton) {
            @Override
            public void buttonPressed() {
                getSelectedPanel().detailsButtonPressed();
            }
        });
        fApplyPmBox.setToolTipText("Move targets with proper motion to their position at the epoch shown");
        fApplyPmBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent iEvent) {
                // With no extent provider, the click changes only the box itself.
                ExposureExtentProvider lProvider = fBotTool.getExtentProvider();
                if (lProvider != null) {
                    lProvider.setApplyProperMotion(fApplyPmBox.isSelected());
                }
            }
        });

        JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lButtons.add(fUpdateButton);
        lButtons.add(fSaveButton);
        lButtons.add(fPrintButton);
        lButtons.add(fDetailsButton);
        lButtons.add(Box.createHorizontalStrut(20));
        lButtons.add(fApplyPmBox);

        setLayout(new BorderLayout());
        add(fTabs, BorderLayout.CENTER);
        add(lButtons, BorderLayout.SOUTH);
    }

    private void addTab(String iTitle, BotResultsPanel<?> iPanel) {
        JPanel lTab = new JPanel(new BorderLayout());
        lTab.add(iPanel.getMainComponent(), BorderLayout.CENTER);
        lTab.add(iPanel.createSettingsComponent(), BorderLayout.SOUTH);
        fTabs.addTab(iTitle, iPanel.getTabIcon(), lTab);
    }

    private BotResultsPanel<?> getSelectedPanel() {
        // Any index but 1, including -1 when no tab is selected, falls back to the GSC2 panel.
        return (fTabs.getSelectedIndex() == 1) ? fGalexPanel : fGsc2Panel;
    }

    /** The component the host shows for the tool. */
    public JComponent getMainView() {
        return this;
    }

    @Override
    public void setEnabled(boolean iEnabled) {
        // fApplyPmBox is left out here and has its own switch in setEnabledApplyPM, so disabling
        // the view leaves the proper motion box as it was.
        super.setEnabled(iEnabled);
        fUpdateButton.setEnabled(iEnabled);
        fSaveButton.setEnabled(iEnabled);
        fPrintButton.setEnabled(iEnabled);
        fDetailsButton.setEnabled(iEnabled);
        fTabs.setEnabled(iEnabled);
    }

    /** Empties both summary tables. */
    public void clearDisplay() {
        fGsc2Panel.updateDisplay(null);
        fGalexPanel.updateDisplay(null);
    }

    /** Shows in both tables the results of the exposures the context selects. */
    public void updateDisplay(List<TinaDocumentElement> iContext) {
        // Both panels get the same context whichever tab is shown, so the hidden tab is kept
        // current too.
        fGsc2Panel.updateDisplay(iContext);
        fGalexPanel.updateDisplay(iContext);
    }

    /** Shows whether proper motion is applied, and to which epoch. */
    public void setApplyProperMotionEnabled(boolean iApplied, String iEpoch) {
        // JCheckBox.setSelected fires no ActionEvent, so setting the box here does not run the
        // listener above and does not write back to the extent provider.
        fApplyPmBox.setSelected(iApplied);
        // A null epoch gives the plain label; an epoch E gives "Apply proper motion (epoch E)".
        fApplyPmBox.setText((iEpoch == null) ? APPLY_PM_TEXT : APPLY_PM_TEXT + " (epoch " + iEpoch + ")");
    }

    public void setEnabledApplyPM(boolean iEnabled) {
        fApplyPmBox.setEnabled(iEnabled);
    }

    /** Lists, in a dialog, the field-level concerns of the catalog's shown results (none: no dialog). */
    public void showFieldRatePopup(final BotCatalog iCatalog) {
        // Any catalog other than GALEX, null included, selects the GSC2 panel.
        final BotResultsPanel<?> lPanel = (iCatalog == BotCatalog.GALEX) ? fGalexPanel : fGsc2Panel;
        // Returns at once while the chosen panel's fSummaryVector is null.
        if (lPanel.fSummaryVector == null) {
            return;
        }
        // Swing components must be used on the event dispatch thread, so a call from another
        // thread is queued with invokeLater and returns before the dialog appears; a call on that
        // thread shows it at once.
        if (SwingUtilities.isEventDispatchThread()) {
            lPanel.showFieldRatePopup();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    lPanel.showFieldRatePopup();
                }
            });
        }
    }

    /**
     * Makes the label a link: a click shows iPopup in a message dialog titled iTitle. With
     * iUnderline the label's text is shown underlined in blue.
     */
    public static void convertToHtmlLink(final JLabel iLabel, final JComponent iPopup, final String iTitle, boolean iUnderline) {
        // Only the label's current text is wrapped, so text set on the label afterwards loses the
        // underline; a null text skips the styling, but the label still becomes clickable.
        if (iUnderline && iLabel.getText() != null) {
            iLabel.setText("<html><u>" + iLabel.getText() + "</u></html>");
            iLabel.setForeground(Color.BLUE);
        }
        iLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        iLabel.setToolTipText(iTitle);
        iLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent iEvent) {
                // iPopup is shown as the message itself, and the dialog is placed relative to the
                // label.
                TinaOptionPane.showMessageDialog(iLabel, iPopup, iTitle, JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }
}
