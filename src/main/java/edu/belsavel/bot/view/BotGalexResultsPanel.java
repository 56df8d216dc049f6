/*
 * Results panel for GALEX bright-object summaries, supplying the GALEX pieces the base panel asks
 * for: summary columns, summaries fetched from the tool, the GALEX executor and the details
 * dialog. Its settings box holds two checkboxes. One toggles showing GALEX results in Aladin
 * through the result store. The other flips the "bot.show.all.surveys" system property and
 * fShowAllSurveys, which only details dialogs created afterwards receive.
 */
package edu.belsavel.bot.view;

import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.bot.images.BotImages;
import edu.belsavel.bot.tool.BotCatalog;
import edu.belsavel.bot.tool.BotComputationExecutor;
import edu.belsavel.bot.tool.BotGalexResultSummary;
import edu.belsavel.bot.tool.BotTool;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;

public class BotGalexResultsPanel extends BotResultsPanel<BotGalexResultSummary> {

    public BotGalexResultsPanel(BotTool iTool) {
        super(iTool, BotImages.fGalexIcon);
    }

    @Override
    String getSummaryLabelText() {
        return "Galex Bright Object Summary:";
    }

    @Override
    List<BotTableColumn<? super BotGalexResultSummary>> getColumns() {
        // A new list is built on each call, and the order of the adds is the column order of the
        // summary table.
        List<BotTableColumn<? super BotGalexResultSummary>> lCols = new ArrayList<>();

        lCols.add(STATUS_COLUMN);
        lCols.add(VISIT_NUM_COLUMN);
        lCols.add(EXP_NUM_COLUMN);
        lCols.add(CONFIG_COLUMN);
        lCols.add(EXP_NAME_COLUMN);
        lCols.add(HEALTH_COLUMN);
        lCols.add(SAFE_COLUMN);
        lCols.add(UNKNOWN_COLUMN);
        lCols.add(TOTAL_COLUMN);

        return lCols;
    }

    @Override
    protected List<BotGalexResultSummary> getSummariesForContext(List<TinaDocumentElement> iContext) {
        return fBotTool.getGalexSummaryResultsForElements(iContext);
    }

    @Override
    BotDetailsDialog makeDetailsDialog(BotGalexResultSummary summaryIn) {
        // The dialog gets fShowAllSurveys as it is when the dialog is created, so a dialog that is
        // already open is not affected by the checkbox.
        return new BotGalexDetailsDialog(summaryIn, fShowAllSurveys);
    }

    @Override
    protected BotCatalog getRenderedCatalog() {
        return BotCatalog.GALEX;
    }

    @Override
    BotComputationExecutor<BotGalexResultSummary, ?> getExecutor() {
        return fBotTool.getGalexComputer();
    }

    @Override
    public Box createSettingsComponent() {

        final Box lSettingsBox = Box.createVerticalBox();
        // The border title uses the catalog's string form, for example "GALEX settings" if that is
        // how the catalog prints.
        lSettingsBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), getRenderedCatalog() + " settings"));

        final JCheckBox lShowInAladin = new JCheckBox("Show " + getRenderedCatalog() + " results in Aladin", fBotTool.getResultStore().shouldShowToolData(getRenderedCatalog()));
        lShowInAladin.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The event is labelled with the checkbox's own text.
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.BOT, lShowInAladin.getText());
                fBotTool.getResultStore().setShowToolData(getRenderedCatalog(), lShowInAladin.isSelected());
            }
        });

        final JCheckBox lShowAllSurveys = new JCheckBox("<html>Show data from all surveys (update display <br>for this to take effect)</html>",
                Boolean.valueOf(System.getProperty("bot.show.all.surveys")).booleanValue());

        lShowAllSurveys.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {

                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.Category.BOT, "bot.show.all.surveys");

                // Stores the choice in the JVM-wide property, so a settings box created later
                // starts with the same state.
                System.setProperty("bot.show.all.surveys", "" + lShowAllSurveys.isSelected());

                fShowAllSurveys = lShowAllSurveys.isSelected();

            }
        });

        lSettingsBox.add(lShowInAladin);
        lSettingsBox.add(lShowAllSurveys);

        return lSettingsBox;
    }

}
