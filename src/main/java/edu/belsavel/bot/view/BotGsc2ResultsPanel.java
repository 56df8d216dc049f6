/*
 * Presents GSC2 bright-object summaries in the results panel, building on the shared results-panel
 * behaviour. It supplies the summaries, the computation executor, the summary columns and the
 * catalog for that behaviour. It also opens a details dialog for a chosen summary. Its settings
 * box holds three check boxes: one writes to the tool's result store, one toggles the panel's
 * show-all-magnitudes flag, and one writes a system property. The flag is read each time a details
 * dialog is made, so a change affects only dialogs opened afterwards.
 */
package edu.belsavel.bot.view;

import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.bot.images.BotImages;
import edu.belsavel.bot.tool.BotCatalog;
import edu.belsavel.bot.tool.BotComputationExecutor;
import edu.belsavel.bot.tool.BotResultSummary;
import edu.belsavel.bot.tool.BotTool;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;

public class BotGsc2ResultsPanel extends BotResultsPanel<BotResultSummary> {

    public BotGsc2ResultsPanel(BotTool iTool) {
        super(iTool, BotImages.fGsc2Icon);
    }

    @Override
    String getSummaryLabelText() {
        return "Bright Object Summary:";
    }

    @Override
    protected List<BotResultSummary> getSummariesForContext(List<TinaDocumentElement> iContext) {
        return fBotTool.getGsc2SummaryResults(iContext);
    }

    @Override
    BotDetailsDialog makeDetailsDialog(BotResultSummary summaryIn) {
        // The current show-all flag is passed by value, so a dialog already open keeps the column
        // set it was created with.
        return new BotGsc2DetailsDialog(summaryIn, this.fShowAllMagnitudes);
    }

    @Override
    List<BotTableColumn<? super BotResultSummary>> getColumns() {
    	// The summary table shows these columns in this order; the returned list is unmodifiable.
    	List<BotTableColumn<? super BotResultSummary>> lColumns = new ArrayList<BotTableColumn<? super BotResultSummary>>();
    	lColumns.add(STATUS_COLUMN);
    	lColumns.add(VISIT_NUM_COLUMN);
    	lColumns.add(EXP_NUM_COLUMN);
    	lColumns.add(CONFIG_COLUMN);
    	lColumns.add(EXP_NAME_COLUMN);
		lColumns.add(HEALTH_COLUMN);
		lColumns.add(SCIENCE_COLUMN);        
		lColumns.add(SAFE_COLUMN);
		lColumns.add(UNKNOWN_COLUMN);
		lColumns.add(TOTAL_COLUMN);
    	return Collections.unmodifiableList(lColumns);
    }

    @Override
    protected BotCatalog getRenderedCatalog() {
        // This catalog value also labels the settings box and keys the result-store show flag read
        // and written below.
        return BotCatalog.GSC2;
    }

    @Override
    BotComputationExecutor<BotResultSummary, ?> getExecutor() {
        return fBotTool.getGsc2Computer();
    }

    
    /**
     * Creates the box of GSC2 settings check boxes presented to users.
     */
    @Override
    public Box createSettingsComponent() {
        Box lSettingsBox = Box.createVerticalBox();
        lSettingsBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
               getRenderedCatalog() + " settings"));
        // The initial check state comes from the result store, so the box matches what is already
        // being shown.
        final JCheckBox lShowInAladin = new JCheckBox("Show " + getRenderedCatalog() + " results in Aladin",
                fBotTool.getResultStore().shouldShowToolData(getRenderedCatalog()));
        lShowInAladin.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
            		AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.BOT,lShowInAladin.getText());
                // The new selection goes straight into the result store, which holds the
                // show-in-Aladin setting per catalog.
                fBotTool.getResultStore().setShowToolData(getRenderedCatalog(), lShowInAladin.isSelected());
            }
        });
        final JCheckBox lShowAllMags = new JCheckBox("Show all " + getRenderedCatalog() + " target data in details dialog",
        		fBotTool.getResultStore().shouldShowToolData(getRenderedCatalog()));
        // This replaces the result-store state passed to the constructor, so the box starts equal
        // to fShowAllMagnitudes; the listener below toggles the flag rather than reading the box,
        // so the two stay in step only if they start equal.
        lShowAllMags.setSelected(fShowAllMagnitudes);
        lShowAllMags.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
            		AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.BOT,lShowAllMags.getText());
            		// Each click flips the flag once; the new value is used when the next details
            		// dialog is created.
            		fShowAllMagnitudes = !fShowAllMagnitudes;  //toggle the value
            }
        });
        final JCheckBox lShouldHideIgnored = new JCheckBox("<html>Hide ignored results (update display <br>for this to take effect)</html>",
                !Boolean.getBoolean("bot.show.ignored.results"));
        lShouldHideIgnored.setToolTipText("<html>Certain results (such as GSC2 objects with only an N magnitude) <br>are hidden because they do not contribute "
                + "counts despite being 'unknown'.</html>");
        lShouldHideIgnored.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.BOT,"bot.show.ignored.results");

                // The property is stored as the negation of the check state; unchecking the box
                // writes "true" and checking it writes "false".
                System.setProperty("bot.show.ignored.results", "" + (!lShouldHideIgnored.isSelected()));
            }
        });
        lSettingsBox.add(lShowInAladin);
        lSettingsBox.add(lShowAllMags);
        lSettingsBox.add(lShouldHideIgnored);
        return lSettingsBox;
    }

	
}
