/*
 * Shows which sources appear in the exposures selected in the pointings display. The view has a
 * table with one row per source (id, weight, coverage count, then an "x" or blank column for each
 * exposure), a count label, a button that sends the shown sources to Aladin, and a bar chart of
 * coverage. Two menus choose which part of each exposure's target set counts and how the sets of
 * all exposures are combined. The CoSI constraint updateTargetSetTable recomputes the sources,
 * swaps in a new table model and reapplies the context's selection, and updateHistogram reads
 * coverage from the stored model. Row selections are written back to the context's selected
 * targets.
 */
package edu.belsavel.mptui.view;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.libmpt.plan.PlannedConfiguration;
import edu.belsavel.libmpt.plan.PlannedExposure;
import edu.belsavel.mptui.api.MptUiActions;
import edu.belsavel.mptui.model.TargetDisplay;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.CosiTinaField;
import edu.belsavel.utilities.TableColumnAdjuster;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class TargetDisplayFormBuilder extends TinaFormBuilder<TargetDisplay> {

    /**
     * These strings are both the menu entries and the keys that calculateSelectedSources compares
     * with equals, so changing one changes both.
     */
    private static final String UNION = "<html>Targets <i>in at least one</i> selected exposure</html>";
    private static final String INTERSECTION = "<html>Targets <i>in all</i> selected exposures</html>";
    private static final String DIFFERENCE = "<html>Targets <i>missing from one or more</i> selected exposures</html>";
    
    /**
     * toString returns the menu text, so the selection menu shows these phrases rather than the
     * constant names.
     */
    public enum SourceType {
        PRIMARIES("Primary targets"), 
        FILLERS("Filler targets"), 
        OBSERVED("All targets"), 
        CONTAMINANTS("Contaminants");
        
        private final String fMessage;
        private SourceType(String iMessage) {
            fMessage = iMessage;
        }
        @Override
        public String toString() {
           return fMessage;
        } 
    }

    /**
     * Held in a CosiObject so updateHistogram can read the model that updateTargetSetTable last
     * built.
     */
    private final CosiObject<TargetsTableModel> fTargetsTableModel = new CosiObject<>();
    /**
     * Cells are read-only, but the table stays enabled so rows can still be selected and sorted.
     */
    private final JTable fTargetSetTable = new JTable() {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JScrollPane fTargetsScrollPane;
    private final JLabel fTargetSetInformation;
    private final CosiTinaField<String> fTargetSetOperation;
    private final CosiTinaField<SourceType> fTargetSetSource;
    /**
     * The sources listed in the table when it was last built, which the Aladin button sends;
     * starts empty.
     */
    private Collection<Source> fShownTargets;
    private final JButton fSendShownTargetsToAladin;
    private final ChartPanel fHistogramPanel;

    public TargetDisplayFormBuilder() {

        // Configure the table for the displayed targets.
        fTargetSetTable.setAutoCreateRowSorter(true);
        fTargetSetTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fTargetSetTable.setEnabled(true);
        fTargetSetTable.setShowGrid(true);
        fTargetSetTable.setGridColor(Color.BLACK);
        // Turns the selected view rows into sources and merges them with context selections made
        // outside the table.
        fTargetSetTable.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            // An empty selection returns early, so clearing the table selection does not clear the
            // context.
            if (e.getValueIsAdjusting() || lsm.isSelectionEmpty() || getFormModel() == null || getFormModel().getContext() == null) {
                return;
            }
            ImmutableSet.Builder<Source> lBuilder = ImmutableSet.builder();
            int minIndex = lsm.getMinSelectionIndex();
            int maxIndex = lsm.getMaxSelectionIndex();
            TargetsTableModel lModel = (TargetsTableModel) fTargetSetTable.getModel();
            // Each index in the range is tested because the selection can have gaps.
            for (int i = minIndex; i <= maxIndex; i++) {
                if (lsm.isSelectedIndex(i)) {
                    // View rows are converted to model rows because the auto-created row sorter
                    // can reorder them.
                    lBuilder.add(lModel.getTarget(fTargetSetTable.convertRowIndexToModel(i)));
                }
            }
            ImmutableSet<Source> lSelectedTableSources = lBuilder.build();
            // Keeps context selections that aren't in the table. For example, with context {A, Z},
            // table rows A and B, and only B selected, the result is {Z, B}: A is dropped because
            // it is in the table but not selected.
            Set<Source> lContextSourcesNotInTable = getFormModel().getContext().getSelectedTargets()
                .stream()
                .filter((Source source) -> !lModel.getSources().contains(source))
                .collect(Collectors.toSet());
            Set<Source> lSelected = Sets.union(lContextSourcesNotInTable, lSelectedTableSources);
            // Writes only when the set has changed, so a selection that already matches the
            // context causes no update.
            if (!getFormModel().getContext().getSelectedTargets().equals(lSelected)) {
                getFormModel().getContext().setSelectedTargets(lSelected);
            }
        });
        fTargetsScrollPane = new JScrollPane(fTargetSetTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        fTargetsScrollPane.getViewport().setPreferredSize(new Dimension(400, 300));

        // Configure the label showing information about the target set table.
        fTargetSetInformation = new JLabel();

        // Configure the menu choosing how to combine the targets of the selected exposures in the table.
        fTargetSetOperation = CosiConstrainedSelection.builder(null, "Target Set Operation", true)
                .setLegalValues(ImmutableList.of(UNION, INTERSECTION, DIFFERENCE))
                .setInitialValue(UNION)
                .build();

        // Configure the menu showing whether to display primaries, fillers, etc.
        fTargetSetSource = CosiConstrainedSelection.builder(null, "Target Set Source", true)
                .setLegalValues(SourceType.values())
                .setInitialValue(SourceType.PRIMARIES)
                .build();

        // Configure the button to show targets in Aladin.
        fShownTargets = ImmutableList.of();
        fSendShownTargetsToAladin = new JButton(new AbstractAction("Send to Aladin") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button assumes a model and context are present when it is pressed.
                MptUiActions lActionProvider = getFormModel().getContext().getActionProvider();
                lActionProvider.viewSources("Shown targets", fShownTargets);
            }
        });

        // Configure the JFreeChart panel that shows the target histogram.
        fHistogramPanel = new ChartPanel(null);
        fHistogramPanel.setPreferredSize(new Dimension(400, 200));
        
        Cosi.completeInitialization(this, TargetDisplayFormBuilder.class);

    }

    @Override
    protected String getColumnSpec() {
        return "left:max(20dlu;pref), 3dlu, left:max(10dlu;pref), 3dlu, left:max(10dlu;pref):grow";
    }

    @Override
    protected void appendEditors() {

        // Add the menu with the target set operation.
        JLabel lTargetSetOperation = new JLabel(fTargetSetOperation.getName());
        append(lTargetSetOperation);
        // Only the operation menu gets a caption, made from its field name; the source menu that
        // follows has none.
        append(prepareFormCellEditor(fTargetSetOperation), 1);

        // Add the menu with the target set source.
        append(prepareFormCellEditor(fTargetSetSource), 1);
        nextLine();

        // Add information about the target set table.
        append(new JLabel());
        append(fTargetSetInformation, 1);
        append(fSendShownTargetsToAladin);
        nextLine();

        // Add the table showing which sources are in which observations.
        final JLabel lTargets = new JLabel("Targets:");
        append(lTargets);
        nextLine();
        append(fTargetsScrollPane, -1000);
        nextLine();

        // Add the histogram showing how many targets are covered by different numbers of exposures.
        final JLabel lCoverage = new JLabel("Coverage:");
        append(lCoverage);
        nextLine();
        append(fHistogramPanel, -1000);

     }

    @Override
    protected boolean shouldRebuildForm() {
        // The constraints below return early without a model, so building is allowed only when one
        // exists.
        return getFormModel() != null;
    }

    /**
     * Counts how many sources have each coverage and plots one bar per coverage value from 1 up to
     * the larger of 8 and the highest coverage. For example, coverage [1, 1, 3] gives bars 1:2,
     * 2:0, 3:1 and 4–8:0, and a coverage of 10 would extend the axis to 10.
     */
    @CosiConstraint(priority = 40)
    private void updateHistogram() {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        // Before any table model exists, the dataset stays empty but a chart is still created.
        if (fTargetsTableModel.get() != null) {

            // Compute the number of targets observed in each possible number of exposures, starting at one and ending at some number
            // that is either eight or the largest possible number of exposures in which a target was observed (whichever is larger).
            Map<Integer, Integer> lVals = new HashMap<>();
            int lMax = 8;
            for (int i : fTargetsTableModel.get().getCoverage()) {
                Integer lVal = i;
                lVals.put(lVal, lVals.get(lVal) == null ? 1 : lVals.get(lVal) + 1);
                lMax = Math.max(lMax, lVal);
            }

            // Fill in the data for the histogram.
            for (Integer lVal = 1; lVal <= lMax; lVal++) {
                Integer lTotal = lVals.get(lVal) != null ? lVals.get(lVal) : 0;
                dataset.addValue(lTotal, "Coverage", lVal);
            }

        }

        // Make the histogram.
        JFreeChart histogram = ChartFactory.createBarChart(null, "Number of Exposures", "Number of Targets", dataset, PlotOrientation.VERTICAL, false, true, false);
        // A new chart replaces the old one each time rather than updating its dataset.
        fHistogramPanel.setChart(histogram);

    }

    /**
     * Rebuilds everything that depends on the selected exposures, the set operation and the source
     * type.
     */
    @CosiConstraint(priority = 40)
    private void updateTargetSetTable() {
        if (getFormModel() == null) {
            return;
        }
        // Unwraps the pointings display's selection items into their planned exposures, keeping
        // their order.
        List<PlannedExposure> lSelectedExposures = getFormModel().getPointingsDisplay().getSelectedExposures().stream()
                .map(e -> e.getExposure())
                .collect(Collectors.toList());

        List<Source> iSources = calculateSelectedSources(lSelectedExposures);
        int numberOfSources = iSources == null ? 0 : iSources.size();
        fTargetSetInformation.setText(numberOfSources + " targets are shown.");

        // Make a map from each shown source to the selected exposures.
        Map<Source, Set<PlannedExposure>> lReportMap = new HashMap<>();
        List<PlannedExposure> lExposures = new ArrayList<>();
        for (PlannedExposure lExp : lSelectedExposures) {
            for (Source lSource : iSources) {
                if (!lReportMap.containsKey(lSource)) {
                    lReportMap.put(lSource, new LinkedHashSet<>());
                }
                lReportMap.get(lSource).add(lExp);
            }
            // lExposures ends up holding the selected exposures in order, and they become the
            // table's exposure columns.
            lExposures.add(lExp);
        }

        // Set the table model of the table.
        fTargetsTableModel.set(new TargetsTableModel(iSources, lExposures));
        // Replacing the model resets the table's rows and sorter, which is why the context's
        // selection is reapplied next.
        fTargetSetTable.setModel(fTargetsTableModel.get());

        // Make sure the selected sources are also selected in the table.
        selectSourcesFromContext();

        // Set the widths of the table column.
        TableColumnAdjuster lTCA = new TableColumnAdjuster(fTargetSetTable);
        // Widths are adjusted after the model is set, since the exposure columns change with each
        // rebuild.
        lTCA.adjustColumns();

        // Set up the list of target that will be sent to Aladin when the button is pushed.
        fShownTargets = iSources;
        fSendShownTargetsToAladin.setEnabled(true);

    }

    /**
     * Combines the per-exposure requested targets. For example, if E1 gives {A, B} and E2 gives
     * {B, C}, the union is {A, B, C}, the intersection is {B} and the difference is {A, C}. No
     * selected exposures gives an empty list.
     */
    private List<Source> calculateSelectedSources(List<PlannedExposure> lSelectedExposures) {
        if (!lSelectedExposures.isEmpty()) {
            Set<Source> lUnion = new LinkedHashSet<>(getRequestedTargetsForExposure(lSelectedExposures.get(0)));
            // This starts from the first exposure's full target set, but the loop below intersects
            // it with every exposure's requested targets, including the first, so it ends up as a
            // subset of those.
            Set<Source> lIntersection = new LinkedHashSet<>(lSelectedExposures.get(0).getTargetSet());
            for (PlannedExposure e : lSelectedExposures) {
                Set<? extends Source> lTargetSet = getRequestedTargetsForExposure(e);
                lUnion.addAll(lTargetSet);
                lIntersection.retainAll(lTargetSet);
            }

            if (UNION.equals(fTargetSetOperation.get())) {
                return ImmutableList.copyOf(lUnion);
            }
            if (INTERSECTION.equals(fTargetSetOperation.get())) {
                return ImmutableList.copyOf(lIntersection);
            }
            // Any operation other than union or intersection gives the difference: sources in the
            // union but not in every exposure.
            lUnion.removeAll(lIntersection);
            return ImmutableList.copyOf(lUnion);
        }
        return new ArrayList<>();
    }

    @CosiConstraint(priority = 40)
    private void selectSourcesFromContext() {
        // Matches sources by id rather than by equality. It only adds to the table selection and
        // never clears rows.
        if (getFormModel() != null && getFormModel().getContext() != null && getFormModel().getContext().getSelectedTargets() != null && fTargetSetTable.getModel() instanceof TargetsTableModel) {
            List<Integer> lSelectedTargets = getFormModel().getContext().getSelectedTargets().stream()
                    .map(Source::getId)
                    .collect(Collectors.toList());
            TargetsTableModel lModel = (TargetsTableModel) fTargetSetTable.getModel();
            lModel.getSources().stream()
                    .filter(source -> lSelectedTargets.contains(source.getId()))
                    .map(source -> fTargetSetTable.convertRowIndexToView(lModel.fSources.indexOf(source)))
                    .forEach(index -> fTargetSetTable.getSelectionModel().addSelectionInterval(index, index));
        }
    }

    /**
     * Picks the part of an exposure's target set that the source menu asks for. An exposure with
     * no configuration gives an empty set.
     */
    private Set<? extends Source> getRequestedTargetsForExposure(PlannedExposure iExposure) {
        PlannedConfiguration lConfig = iExposure.getConfig();
        if (lConfig == null) {
            return ImmutableSet.of();
        }
        switch (fTargetSetSource.get()) {
            case PRIMARIES:
                return Sets.intersection(iExposure.getTargetSet(), lConfig.getDrivers());
            case FILLERS:
                return Sets.intersection(iExposure.getTargetSet(), lConfig.getFillers());
            case OBSERVED:
                return iExposure.getTargetSet();
            case CONTAMINANTS:
                // Contaminants are targets in the exposure that are neither drivers nor fillers of
                // its configuration.
                return Sets.difference(iExposure.getTargetSet(), Sets.union(lConfig.getDrivers(), lConfig.getFillers()));
        }
        return ImmutableSet.of();
    }

    /**
     * Rows are sources and columns are three fixed ones plus one per exposure. fValues is indexed
     * by exposure first, then by source.
     */
    private final class TargetsTableModel extends AbstractTableModel {

        private List<Source> fSources;
        private List<PlannedExposure> fExposures;
        private final Object[][] fValues;
        private final int[] fCoverage;

        private TargetsTableModel(List<Source> iSources, List<PlannedExposure> iExposures) {
            fSources = iSources;
            fExposures = iExposures;
            // Exposure-major layout: fValues.length is the exposure count and each inner array has
            // one entry per source.
            fValues = new Object[fExposures.size()][fSources.size()];
            fCoverage = new int[fSources.size()];
            setValues();
        }

        /**
         * Marks each source/exposure cell with "x" when the exposure's requested targets hold the
         * source, and counts the marks as coverage. For example, a source in two of three
         * exposures gets "x", "x", "" and coverage 2. This uses the source menu's value at
         * construction time.
         */
        private void setValues() {
            for (int rowIndex = 0; rowIndex < fSources.size(); rowIndex++) {
                int total = 0;
                for (int columnIndex = 0; columnIndex < fExposures.size(); columnIndex++) {
                    Collection<? extends Source> lTargetSet = getRequestedTargetsForExposure(fExposures.get(columnIndex));
                    boolean match = lTargetSet.contains(fSources.get(rowIndex));
                    fValues[columnIndex][rowIndex] = match ? "x" : "";
                    if (match) {
                        total += 1;
                    }
                }
                fCoverage[rowIndex] = total;
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Rows past the source list return an empty string instead of throwing.
            if (fSources.size() > rowIndex) {
                Source lSource = fSources.get(rowIndex);
                switch (columnIndex) {
                    case 0:
                        return lSource.getId();
                    case 1:
                        return lSource.getWeight();
                    case 2:
                        return fCoverage[rowIndex];
                    default:
                        // Column 3 maps to exposure 0, column 4 to exposure 1, and so on.
                        return fValues[columnIndex - 3][rowIndex];
                }
            }
            else {
                return "";
            }
        }

        @Override
        public int getRowCount() {
            // With no exposures, fValues has no inner array to read a length from, so the row
            // count is 0 even if there are sources.
            return fValues == null || fExposures.size() == 0 ? 0 : fValues[0].length;
        }

        @Override
        public int getColumnCount() {
            return fValues == null ? 0 : fValues.length + 3;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Id";
                case 1:
                    return "Weight";
                case 2:
                    return "Exposures";
                default:
                    return fExposures.get(column - 3).getName();
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // The first three columns are declared Integer so the sorter orders them numerically.
            // The mark columns are String.
            return column < 3 ? Integer.class : String.class;
        }

        public List<Source> getSources() {
            return fSources;
        }

        public Source getTarget(int rowIndex) {
            return fSources.get(rowIndex);
        }

        /**
         * Returns the model's own array, which updateHistogram reads directly.
         */
        public int[] getCoverage() {
            return fCoverage;
        }
    }

}
