/*
 * Builds a Swing frame that shows a bright-object summary for one exposure. The header holds the
 * filter controls, a catalog logo above the field-level concern boxes, and an exposure-parameter
 * grid. The centre is a results table supplied by a subclass, and a button row at the bottom
 * offers print, CSV save, VOTable save and Done. Subclasses provide the filter box, table,
 * tooltip, file header, supported concerns and VOTable writer. The constructor asks for the filter
 * box, and init must then be called to build, fill and wire the frame. Filter changes, saves and
 * closing all work from the same shared summary and the table returned by getDialogTable.
 */
package edu.belsavel.bot.view;

import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.bot.brightobjects.HstExposureDescription;
import edu.belsavel.bot.images.BotImages;
import edu.belsavel.bot.tool.BotCatalogFieldResult;
import edu.belsavel.bot.tool.BotCatalogResult;
import edu.belsavel.bot.tool.BotCatalogResultSummary;
import edu.belsavel.bot.tool.BotExposureParams;
import edu.belsavel.bot.tool.BotFileFilter;
import edu.belsavel.bot.tool.BotFileWriter;
import edu.belsavel.bot.tool.BotGalexResult;
import edu.belsavel.bot.tool.BotMovingTargetFieldResult;
import edu.belsavel.bot.tool.BotPrintUtilities;
import edu.belsavel.bot.tool.BotTool;
import edu.belsavel.tina.controller.TinaFileChooser;
import edu.belsavel.tina.undo.AnalyticsAction;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;

/**
 * T is the summary shown by the dialog, and K is the row type its table loads; the summary is
 * fixed at construction and never replaced.
 */
public abstract class BotDetailsDialog<T extends BotCatalogResultSummary<K>, K extends BotCatalogResult> extends JFrame {
    protected JPanel fMainPanel = null;
    protected JButton fPrintButton = null;
    protected JButton fSaveButton = null;
    protected JButton fSaveVOTButton = null;
    protected JButton fDoneButton = null;

    protected final boolean fShowAllMagnitudes;
    /**
     * The box created here is replaced in the constructor by the subclass's makeFilterBox result,
     * so only that result is ever laid out or queried.
     */
    protected BotDisplayFilterBox fBotDisplayFilterBox = new BotDisplayFilterBox();
    protected Box fFieldBoxGroup = null;
    protected JScrollPane fFieldBoxScrollPane = null;
    /**
     * The single data source for the title, exposure parameters, counts and field-level results;
     * it is package-private so subclasses and their tables can read it.
     */
    final T fBotResultSummary;
    private final Icon fCatalogLogo;

    /**
     * Only stores state; no Swing components exist until init runs. makeFilterBox is called here,
     * before any subclass constructor body, so implementations must not depend on subclass fields
     * set in their own constructors.
     */
    BotDetailsDialog(T iBotResultSummary, Icon iCatalogIcon, boolean iShowAllMags) {
        fBotResultSummary = iBotResultSummary;
        fCatalogLogo = iCatalogIcon;
        fShowAllMagnitudes = iShowAllMags;
        fBotDisplayFilterBox = makeFilterBox();
    }

    abstract BotDisplayFilterBox makeFilterBox();

    abstract BotDetailsDialogTable<T, K> getDialogTable();

    /**
     * The order matters: createGui creates fMainPanel, the field-box group and the buttons that
     * updateGui fills and enables, and that initDialogListeners attaches to. The title reads, for
     * example, "BOT Details: <config> - <exposure name>".
     */
    protected void init() {
        createGui();
        updateGui();
        initDialogListeners();
        setContentPane(fMainPanel);

        String sTitle = "BOT Details: "
                + fBotResultSummary.getExposureParams().getConfig()
                + " - " + fBotResultSummary.getExposureParams().getExposureName();
        setTitle(sTitle);
    }

    /**
     * The header, table and button row take the top, centre and bottom regions of a BorderLayout,
     * so the table absorbs any extra space.
     */
    protected void createGui() {
        fMainPanel = new JPanel();
        fMainPanel.setLayout(new BorderLayout());

        Component headerComp = createHeaderComponent();
        Component centerComp = createCenterComponent();
        Component buttonComp = createBottomComponent();

        fMainPanel.add(headerComp, BorderLayout.PAGE_START);
        fMainPanel.add(centerComp, BorderLayout.CENTER);
        fMainPanel.add(buttonComp, BorderLayout.PAGE_END);

        // Default size is too large for full content
        // It would be nice if it wasn't hardcoded, because
        // the horizontal components are dynamic text
        // like Filter Counts and Field Level Check(s)
        fMainPanel.setPreferredSize(new Dimension(getDialogTable().getTotalWidth(), 700));
    }

    /**
     * This is also the first fill of the field boxes and table; the counts are computed once here,
     * while filterBoxChanged later reloads rows without recounting.
     */
    protected void updateGui() {
        loadFilteredResults(fBotDisplayFilterBox.getFilter());

        // Generate and show counts based on unfiltered vector
        BotCatalogResultSummary.BotCountRateSummary botCounts
                = fBotResultSummary.getCounts();

        fBotDisplayFilterBox.updateCounts(botCounts);

        updateButtons();
        fMainPanel.setEnabled(true);
    }

    protected Box createHeaderComponent() {
        Box lFilterBoxContainer = Box.createVerticalBox();
        lFilterBoxContainer.add(Box.createGlue());
        // The dialog passes itself to the filter box so the box can call filterBoxChanged when the
        // user changes a filter.
        lFilterBoxContainer.add(fBotDisplayFilterBox.createFilterBox(this));

        fFieldBoxGroup = Box.createVerticalBox();

        // The field boxes sit in a transparent, borderless scroll pane so that a single concern
        // looks like plain header content; loadFieldResults adds a border when there are several.
        fFieldBoxScrollPane = new JScrollPane(fFieldBoxGroup);
        fFieldBoxScrollPane.setOpaque(false);
        fFieldBoxScrollPane.getViewport().setOpaque(false);
        fFieldBoxScrollPane.setBorder(null);

        Box paramsBox = createParamsBox();

        // Bottom alignment makes the filter box, logo column and parameter box line up along their
        // lower edges in the horizontal row.
        lFilterBoxContainer.setAlignmentY(BOTTOM_ALIGNMENT);
        paramsBox.setAlignmentY(BOTTOM_ALIGNMENT);

        // Center the logo over the Field Level Concerns
        Box lFieldCheckAndIcon = Box.createVerticalBox();
        lFieldCheckAndIcon.setAlignmentY(BOTTOM_ALIGNMENT);
        lFieldCheckAndIcon.add(Box.createGlue());
        JLabel lLogoComponent = new JLabel(fCatalogLogo);
        lLogoComponent.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        lFieldCheckAndIcon.add(lLogoComponent);
        lFieldCheckAndIcon.add(Box.createGlue());
        lFieldCheckAndIcon.add(fFieldBoxScrollPane);

        Box filterParamsBox = Box.createHorizontalBox();
        filterParamsBox.add(Box.createHorizontalStrut(10));
        filterParamsBox.add(lFilterBoxContainer);
        filterParamsBox.add(Box.createHorizontalGlue());
        filterParamsBox.add(lFieldCheckAndIcon);
        filterParamsBox.add(Box.createHorizontalGlue());
        filterParamsBox.add(paramsBox);
        filterParamsBox.add(Box.createHorizontalStrut(10));

        Box headerBox = Box.createVerticalBox();
        headerBox.add(Box.createVerticalStrut(5));
        headerBox.add(filterParamsBox);
        headerBox.add(Box.createVerticalStrut(10));

        return headerBox;
    }    // So that the BotFilterBox call back for all string changes (s)

    /**
     * Reloads the field boxes and the table, then updates the buttons. The counts come from the
     * unfiltered summary, so they do not change with the filter.
     */
    public void filterBoxChanged() {
        // The filter only affects the table rows; field boxes are rebuilt from the full
        // field-result list each time.
        loadFilteredResults(fBotDisplayFilterBox.getFilter());
        updateButtons();
    }

    protected Component createCenterComponent() {
        return getDialogTable().getMainComponent();
    }

    /**
     * A freshly built FieldBox shows the unknown-concern icon and a no-checks message, so it
     * serves directly as the placeholder when there are no field results; addFieldBox overwrites
     * both.
     */
    protected class FieldBox extends Box {

        public JLabel fFieldLabel = null;
        public JLabel fFieldIcon = null;

        public FieldBox(String iBorderLabel) {
            super(BoxLayout.X_AXIS);

            setBorder(BorderFactory.createTitledBorder(
                    new EtchedBorder(),
                    iBorderLabel));
            fFieldIcon = new JLabel(BotImages.getConcernIcon("Unknown"));
            fFieldLabel = new JLabel("<html>No Field Level Check(s) Performed. <br></html>");

            Font plainFont = fFieldLabel.getFont().deriveFont(Font.PLAIN);
            fFieldLabel.setFont(plainFont);

            add(Box.createRigidArea(new Dimension(4, 0)));
            add(fFieldIcon);
            add(Box.createRigidArea(new Dimension(10, 0)));
            add(fFieldLabel);
            add(Box.createRigidArea(new Dimension(4, 0)));
        }
    };

    /**
     * The reason text uses getReason(true), while the text export in getFieldResults uses
     * getReason(false); the tooltip text comes from the subclass.
     */
    protected void addFieldBox(BotCatalogFieldResult iBotFieldResult, String iBorderLabel) {
        BotDetailsDialog.FieldBox fieldBox = new FieldBox(iBorderLabel);

        fieldBox.setEnabled(true);
        fieldBox.fFieldLabel.setText(iBotFieldResult.getReason(true));
        fieldBox.fFieldIcon.setIcon(iBotFieldResult.getConcernEnum().getIcon());
        fieldBox.setToolTipText(getFieldBoxToolTipText());
        fFieldBoxGroup.add(fieldBox);
    }

    protected abstract String getFieldBoxToolTipText();

    /**
     * Each field result becomes "<concern user text>, <reason>" followed by a blank line, so two
     * results give two blocks separated by empty lines. An empty buffer, from a null or empty
     * list, yields the fixed no-checks text.
     */
    protected String getFieldResults() {
        StringBuffer lBuffer = new StringBuffer();
        List<? extends BotCatalogFieldResult> lFieldResults = fBotResultSummary.getFieldResults();
        if (lFieldResults != null) {
            for (BotCatalogFieldResult lResult : lFieldResults) {
                lBuffer.append(lResult.getConcernEnum().getUserText()
                        + ", " + lResult.getReason(false) + "\n\n");
            }
        }
        return lBuffer.length() > 0 ? lBuffer.toString() : "No Field Level Check(s) Performed\n\n";
    }

    /**
     * Builds a two-column grid of right-aligned names and their values. Components are added in
     * name/value pairs, so the row count is half the list size; for example, five named pairs give
     * ten components and five rows.
     */
    protected Box createParamsBox() {
        Box paramsBox = Box.createVerticalBox();

        paramsBox.setBorder(BorderFactory.createTitledBorder(
                new EtchedBorder(),
                "Exposure Parameters"));
        Vector<Component> vComponents = new Vector<Component>();
        for (BotExposureParams.NameValuePair lPair : fBotResultSummary.getExposureParams().getNameValuePairs()) {
            // Without the check for length, there is a blank line at the bottom of the box
            if (lPair.getName() != null && lPair.getName().length() > 0) {
                JLabel paramLabel = new JLabel(lPair.getName(), SwingConstants.TRAILING);
                Component valueLabel = makeValueComponent(lPair, fBotResultSummary.getExposureParams());
                paramLabel.setLabelFor(valueLabel);
                vComponents.add(paramLabel);
                vComponents.add(valueLabel);
            }
        }

        JPanel springPanel = SpringLayoutUtilities.createSpringPanel(vComponents, vComponents.size() / 2, 2);
        paramsBox.add(springPanel);

        return paramsBox;
    }
    /**
     * The "#.###" pattern keeps at most three decimals and drops trailing zeros, so "347.0" shows
     * as "347" and "1.23456" as "1.235".
     */
    private final static DecimalFormat DECIMAL_FORMAT_3_PLACES = new DecimalFormat("#.###");
    private final static String MULTI_ACCUM_EXPOSURE_TIME_EXP = ""
            + "<html>For WFC3/IR, this time is the time between detector pixel resets, which is the"
            + "<br>relevant time for estimating persistence.  This time is longer than the science"
            + "<br>exposure time by an amount (2.95-5.82 s) that depends on the aperture chosen.</html>";

    /**
     * Only a pair named exactly "Exposure Time: ", including the colon and space, on an instrument
     * and aperture that HstExposureDescription reports as WFC3 multi-accum, gets the formatted
     * value with an info icon. Every other value is shown as its raw text in a plain label.
     */
    private Component makeValueComponent(BotExposureParams.NameValuePair iPair, BotExposureParams iParams) {
        String lValueText = iPair.getValue();
        boolean lIsExposureTime = "Exposure Time: ".equals(iPair.getName());
        if (lIsExposureTime && HstExposureDescription.isWfc3MultiAccum(
                iParams.getInstrument(),
                iParams.getAperture())) {
            return makeExposureValueComponent(lValueText);
        }

        JLabel valueLabel = new JLabel(lValueText);

        Font plainFont = valueLabel.getFont().deriveFont(Font.PLAIN);
        valueLabel.setFont(plainFont);
        return valueLabel;
    }

    /**
     * The parameter value is reformatted here only. The parameter object itself is left as it was,
     * so saved files and other views still see the original string.
     */
    private Component makeExposureValueComponent(String lValueText) {
        String popupMessage = null;
        // Modify the text to only 3 decimal places, keeping everything else unchanged.
        // If it can't be interpreted as a number (e.g. "N/A"), catch the exception
        // and leave the text unchanged
        try {
            Double lValueAsDouble = Double.valueOf(lValueText);
            lValueText = DECIMAL_FORMAT_3_PLACES.format(lValueAsDouble);
        } catch (NumberFormatException e) {
            // If the value cannot become a number, it's OK.
        }
        // The explanation is the same fixed HTML text for every multi-accum exposure; it does not
        // depend on the parsed value.
        popupMessage = MULTI_ACCUM_EXPOSURE_TIME_EXP;

        JLabel valueLabel = new JLabel(lValueText);

        Font plainFont = valueLabel.getFont().deriveFont(Font.PLAIN);
        valueLabel.setFont(plainFont);

        Box lValueLabelWithPopup = Box.createHorizontalBox();
        lValueLabelWithPopup.add(valueLabel);
        JLabel lQuestionMark = new JLabel(BotImages.fInfoIcon);
        // The info icon label is passed to BotMainView.convertToHtmlLink, together with a label
        // holding the explanation and the popup title.
        BotMainView.convertToHtmlLink(lQuestionMark,
                new JLabel(popupMessage), "Explanation of Exposure Time", false);
        // A one-space label separates the value from the info icon.
        lValueLabelWithPopup.add(new JLabel(" "));
        lValueLabelWithPopup.add(lQuestionMark);

        return lValueLabelWithPopup;
    }

    /**
     * Print and both Save buttons start disabled and Done starts enabled; updateButtons sets their
     * real state once the table is loaded.
     */
    protected Box createBottomComponent() {
        Box buttonBox = Box.createVerticalBox();

        fPrintButton = new JButton("Print...");
        AnalyticsAction.addListner(fPrintButton, AnalyticsTracker.Category.BOT);
        fPrintButton.setToolTipText("Print BOT Results");
        fPrintButton.setEnabled(false);

        fSaveButton = new JButton("Save To File...");
        AnalyticsAction.addListner(fSaveButton, AnalyticsTracker.Category.BOT);
        fSaveButton.setToolTipText("Save BOT Results to CSV File");
        fSaveButton.setEnabled(false);

        fSaveVOTButton = new JButton("Save To VOT File...");
        AnalyticsAction.addListner(fSaveVOTButton, AnalyticsTracker.Category.BOT);
        fSaveVOTButton.setToolTipText("Save BOT Results to VOTable File");
        fSaveVOTButton.setEnabled(false);

        fDoneButton = new JButton("Done");
        AnalyticsAction.addListner(fDoneButton, AnalyticsTracker.Category.BOT);
        fDoneButton.setToolTipText("Cancel Dialog");
        fDoneButton.setEnabled(true);

        buttonBox.add(Box.createVerticalStrut(10));
        Box buttonRowBox = Box.createHorizontalBox();
        buttonRowBox.add(Box.createHorizontalGlue());
        buttonRowBox.add(fPrintButton);
        buttonRowBox.add(Box.createHorizontalStrut(5));
        buttonRowBox.add(fSaveButton);
        buttonRowBox.add(Box.createHorizontalStrut(5));
        // The VOTable button is always created, enabled by updateButtons and given a listener, but
        // it appears in the row only when BotTool's VOTable property is true.
        if (BotTool.getBotVoTableProperty()) {
            buttonRowBox.add(fSaveVOTButton);
            buttonRowBox.add(Box.createHorizontalStrut(5));
        }

        buttonRowBox.add(fDoneButton);
        buttonRowBox.add(Box.createHorizontalGlue());
        buttonBox.add(buttonRowBox);
        buttonBox.add(Box.createVerticalStrut(10));
        return buttonBox;
    }

    /**
     * The Print and Save buttons follow whether the filtered table currently has any rows, so a
     * filter that hides every row disables them.
     */
    protected void updateButtons() {
        boolean bHasRows = getDialogTable().hasRows();
        fDoneButton.setEnabled(true);
        fPrintButton.setEnabled(bHasRows);
        fSaveButton.setEnabled(bHasRows);
        fSaveVOTButton.setEnabled(bHasRows);
    }

    /**
     * This method is final so a filter change always rebuilds the field boxes and reloads the
     * table together.
     */
    protected final void loadFilteredResults(BotDisplayFilter iFilter) {
        List<? extends BotCatalogFieldResult> lFieldResults = fBotResultSummary.getFieldResults();
        loadFieldResults(lFieldResults);
        getDialogTable().loadFilteredResults(iFilter);
    }

    /**
     * Passes a complete row list and the filter to the table, which applies the filter itself.
     */
    protected void loadResults(List<K> iBotResultVector, BotDisplayFilter iFilter) {
        getDialogTable().loadResults(iBotResultVector, iFilter);
    }

    /**
     * removeAll comes first so that repeated reloads replace the boxes instead of stacking them.
     */
    protected void loadFieldResults(List<? extends BotCatalogFieldResult> iFieldResults) {
        fFieldBoxGroup.removeAll();

        if (iFieldResults != null) {
            // With two or more results, the scroll pane gets a titled border and a 50x150
            // preferred size. Both stay set for later reloads, because nothing here resets them.
            if (iFieldResults.size() > 1) {
                // If there's a scroll bar, show the border so users know what it's for.
                fFieldBoxScrollPane.setBorder(BorderFactory.createTitledBorder(
                        new EtchedBorder(),
                        "Field Level Concerns"));
                // Use the height to view up to 3 fields before the scroll bar appears.
                // but don't do this if there is only 1 field, because too much blank space shows
                fFieldBoxScrollPane.setPreferredSize(new Dimension(50, 150));
            }

            for (BotCatalogFieldResult lFieldResult : iFieldResults) {
                // A result that reports a moving target must be a BotMovingTargetFieldResult, or
                // the cast throws ClassCastException; its date becomes that box's border title.
                if (lFieldResult.isMovingTarget()) {
                    BotMovingTargetFieldResult ltmp = (BotMovingTargetFieldResult) lFieldResult;
                    addFieldBox(lFieldResult, ltmp.getDate());
                } else {
                    addFieldBox(lFieldResult, " Field Level Concern ");
                }
                fFieldBoxGroup.validate();
            }
        }

        // A null or empty list leaves the group empty after removeAll, so one placeholder box is
        // added to keep the header from collapsing.
        if (fFieldBoxGroup.getComponentCount() == 0) {
            fFieldBoxGroup.add(new BotDetailsDialog.FieldBox(" Field Level Concern "));
        }
    }

    protected void initDialogListeners() {
        // Each button's action is wrapped in a BotViewButtons.DisablingButtonListener built on
        // that same button, which calls the matching handler through buttonPressed.
        fPrintButton.addActionListener(new BotViewButtons.DisablingButtonListener(fPrintButton) {
            public void buttonPressed() {
                printButtonPressed();
            }
        });

        fSaveButton.addActionListener(new BotViewButtons.DisablingButtonListener(fSaveButton) {
            public void buttonPressed() {
                saveButtonPressed();
            }
        });

        fSaveVOTButton.addActionListener(new BotViewButtons.DisablingButtonListener(fSaveVOTButton) {
            public void buttonPressed() {
                saveVOTButtonPressed();
            }
        });

        fDoneButton.addActionListener(new BotViewButtons.DisablingButtonListener(fDoneButton) {
            public void buttonPressed() {
                doneButtonPressed();
            }
        });

        // Remove the call to this window's dispose()
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Now, hook in our desired behavior for when the window is closed
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });

        // Escape is handled while focus is anywhere inside the main panel, not only when the panel
        // itself has focus.
        fMainPanel.registerKeyboardAction(
                new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        },
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Prints the table's JTable under the fixed title "Bright Object Details".
     */
    protected void printButtonPressed() {
        debug("printButtonPressed(): entry");
        BotPrintUtilities.printComponent(getDialogTable().getJTable(), "Bright Object Details");
    }

    /**
     * The default name follows the open document, for example "/x/p.bot", and otherwise falls back
     * to "botResults.bot". BotFileWriter.saveAs receives the filter, the subclass header and the
     * table to write.
     */
    protected void saveButtonPressed() {
        debug("saveButtonPressed(): entry");

        String lDefaultFileName = getDefaultFileName(".bot");

        BotFileFilter filter = new BotFileFilter("Bright Object Details Files \"*.bot\"",
                ".bot", lDefaultFileName);

        String sHeader = getFileHeader();

        BotFileWriter.saveAs(filter, sHeader, getDialogTable().getJTable());
    }

    protected abstract String getFileHeader();

    /**
     * Writes one VOTable file per concern that the subclass supports, all sharing the base name
     * the user chose.
     */
    protected final void saveVOTButtonPressed() {
        debug("saveButtonPressed(): entry");

        String lDefaultFileName = getDefaultFileName(".vot");

        FileFilter[] lFilters = new FileFilter[]{
            new BotFileFilter("Bright Object Details Files \"*.vot\"",
                    ".vot", lDefaultFileName)
        };

        File lFile = null;
        // Preselecting the default file puts the suggested name in the shared TinaFileChooser
        // before it opens.
        if (lDefaultFileName != null && lDefaultFileName.length() > 0) {
            lFile = new File(lDefaultFileName);
            TinaFileChooser.setSelectedFile(lFile);
        }
        int result = TinaFileChooser.showSaveDialog(lFilters, "BOT Save");
        // If the user cancels or the chooser fails, nothing is written.
        if (result == JFileChooser.APPROVE_OPTION) {
            lFile = TinaFileChooser.getSelectedFile();
            String sFileName = lFile.getPath();
            // The file name is cut at its first dot; the folders are kept. For example,
            // "/home/u/run.1/prop.vot" becomes "/home/u/run.1/prop". The extension the user typed
            // is therefore replaced.
            sFileName = BotFileWriter.cutAtFirstDotOfName(sFileName);
            // One VOTable file per supported concern
            for (BotGalexResult.Concern lConcern : getSupportedConcerns()) {
                saveVotAs(new File(sFileName + "." + lConcern.getFileText() + ".vot"), lConcern);
            }
        }
    }

    /**
     * The array order decides the order in which saveVotAs writes the files.
     */
    abstract BotGalexResult.Concern[] getSupportedConcerns();

    abstract void saveVotAs(File iFile, BotGalexResult.Concern iConcern);

    protected void doneButtonPressed() {
        debug("doneButtonPressed(): entry");
        onCancel();
    }

    /**
     * The table's GUI configuration is saved before dispose, while its components still exist.
     */
    protected void onCancel() {
        getDialogTable().saveGuiConfig();
        dispose();
    }

    /**
     * Falls back to "botResults" plus the suffix when there is no controller, context, current
     * document or file. Otherwise it uses the document path up to the first dot of its file name. For example,
     * "/x/p.apt" with ".bot" gives "/x/p.bot".
     */
    protected String getDefaultFileName(String iSuffix) {
        String lDefaultFileName = "botResults" + iSuffix;
        // Each link in the chain is checked for null before the next call, so a missing
        // controller, context, document or file keeps the fallback name.
        if (BotTool.getSingleInstance().getTinaController() != null
                && BotTool.getSingleInstance().getTinaController().getContext() != null
                && BotTool.getSingleInstance().getTinaController().getContext().getCurrentDocument() != null
                && BotTool.getSingleInstance().getTinaController().getContext().getCurrentDocument().getFile() != null) {
            String sFileName = BotTool.getSingleInstance().getTinaController().getContext().getCurrentDocument().getFile().getAbsolutePath();
            if (sFileName != null && sFileName.length() > 0) {
                lDefaultFileName = BotFileWriter.cutAtFirstDotOfName(sFileName) + iSuffix;
            }
        }
        return lDefaultFileName;
    }

    /**
     * Uses the frame's current bounds, so call it after the size is set. For example, a 1920x1080
     * screen and a 1000x700 frame place the frame at (460, 190).
     */
    public void centerDialog() {
        Dimension scrSize = getToolkit().getScreenSize();
        setLocation((scrSize.width - getBounds().width) / 2, (scrSize.height - getBounds().height) / 2);
    }

    /**
     * Debug messages are tagged with this dialog instance through the shared MessageLogger.
     */
    protected void debug(String iDebugString) {
        MessageLogger.getInstance().writeDebug(this, iDebugString);
    }
}
