/*
 * Builds the "Concern Filter" panel: for each displayed Concern, a checkbox with an icon plus a
 * count label, laid out in two columns. Checkbox changes are copied into a static BotDisplayFilter
 * shared by every instance, and then the owning BotDetailsDialog is told to refresh through
 * filterBoxChanged. updateCounts writes the per-Concern counts into the labels. createFilterBox
 * must run before any checkbox event, because it stores the dialog that checkBoxChanged notifies.
 */
package edu.belsavel.bot.view;

import com.google.common.collect.Sets;

import edu.belsavel.bot.tool.BotCatalogResultSummary.BotCountRateSummary;
import edu.belsavel.bot.tool.BotCounts;
import edu.belsavel.bot.tool.BotGalexResult.Concern;
import edu.belsavel.bot.tool.BotResult;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class BotDisplayFilterBox {

    /**
     * Because this field is static, choices made in one box carry over to every other box and to
     * later dialogs.
     */
    protected static BotDisplayFilter fBotDisplayFilter = new BotDisplayFilter();
    private final Map<Concern, JCheckBox> fCheckBoxMap = new EnumMap<>(Concern.class);
    private final Map<Concern, JLabel> fLabelMap = new EnumMap<>(Concern.class);
    protected BotDetailsDialog fBotDetailsDialog = null;
    /**
     * Only these Concerns get a checkbox and a label. The no-argument constructor passes all of
     * them.
     */
    private final Concern[] fConcernsToDisplay;

    public BotDisplayFilterBox() {
        this(Concern.values());
    }

    public BotDisplayFilterBox(Concern... iConcernsToDisplay) {
        fConcernsToDisplay = iConcernsToDisplay;
    }

    public BotDisplayFilter getFilter() {
        return fBotDisplayFilter;
    }

    protected JComponent createFilterBox(BotDetailsDialog iBotDetailsDialog) {
        fBotDetailsDialog = iBotDetailsDialog;
        final List<Component> lComponents = new Vector<>();
        final Box filterBox = Box.createVerticalBox();
        filterBox.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Concern Filter"));

        // The header row is an empty cell above the checkboxes and " Objects" above the counts.
        // Each Concern then adds a pair, so the list size is always even; for example, three
        // Concerns give 8 components and 4 rows of 2.
        lComponents.add(new JLabel(""));
        lComponents.add(new JLabel(" Objects"));

        for (final Concern lConcern : fConcernsToDisplay) {
            // Each checkbox starts checked or unchecked from the shared filter, so earlier choices
            // are restored.
            lComponents.add(createCheckBoxForConcern(fCheckBoxMap, lConcern, fBotDisplayFilter.shouldDisplay(lConcern)));
            final JLabel lConcernLabel = createEmptyLabel();
            lConcernLabel.setToolTipText(lConcern.getToolTipText());
            fLabelMap.put(lConcern, lConcernLabel);
            lComponents.add(lConcernLabel);
        }
        JPanel springPanel = SpringLayoutUtilities.createSpringPanel(lComponents, lComponents.size() / 2, 2);
        filterBox.add(springPanel);

        // Fills every label from a fresh BotCounts before any real counts arrive.
        updateCounts(new BotCounts());

        return filterBox;
    }

    private static JLabel createEmptyLabel() {
        final JLabel lLabel = new JLabel("0", JLabel.RIGHT);
        final Font plainFont = lLabel.getFont().deriveFont(Font.PLAIN);
        lLabel.setFont(plainFont);
        return lLabel;
    }

    private Component createCheckBoxForConcern(final Map<Concern, JCheckBox> iMap,
            Concern iMakeMyCheckBox, boolean iIsChecked) {

        final Box horizontalBox = Box.createHorizontalBox();
        final JLabel lCheckBoxIconLabel = new JLabel(iMakeMyCheckBox.getIcon());
        lCheckBoxIconLabel.setToolTipText(iMakeMyCheckBox.getToolTipText());
        horizontalBox.add(lCheckBoxIconLabel);

        final JCheckBox lCheckBox = new JCheckBox(" " + iMakeMyCheckBox.getUserText(), iIsChecked);
        lCheckBox.setToolTipText(iMakeMyCheckBox.getToolTipText());
        lCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                checkBoxChanged();
            }
        });

        iMap.put(iMakeMyCheckBox, lCheckBox);
        horizontalBox.add(iMap.get(iMakeMyCheckBox));

        return (horizontalBox);
    }

    public boolean checkFilter(BotResult iBotResult) {
        return fBotDisplayFilter.checkFilter(iBotResult);
    }

    /**
     * Each label shows getConcernCount for its Concern. Labelled Concerns that are absent from
     * iBotCounts are still visited because the loop walks the union with the label keys.
     */
    protected void updateCounts(BotCountRateSummary iBotCounts) {
        // containing the Concern values for the passed iBotCounts
        final Set<Concern> lAllConcerns = Sets.newEnumSet(iBotCounts.getConcerns(), Concern.class);
        // plus the Concern values for all the labels in the local map
        lAllConcerns.addAll(this.fLabelMap.keySet());
        for (final Concern lConcern : lAllConcerns) {
            final JLabel lLabel = this.fLabelMap.get(lConcern);
            // there may be no label for the Concern in the local map
            if (lLabel != null) {
                lLabel.setText("" + iBotCounts.getConcernCount(lConcern));
            }
        }
    }

    /**
     * Reads every checkbox, not only the one clicked, so the shared filter matches the whole box
     * before the dialog refreshes.
     */
    protected void checkBoxChanged() {

        // update all filter states related to changes in Check Boxes
        for (final Concern lConcern : this.fCheckBoxMap.keySet()) {
            fBotDisplayFilter.update(lConcern, fCheckBoxMap.get(lConcern).isSelected());
        }
        fBotDetailsDialog.filterBoxChanged();
    }

}
