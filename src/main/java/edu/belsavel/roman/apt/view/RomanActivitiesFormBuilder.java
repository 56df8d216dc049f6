/*
 * Builds a form for a RomanActivities model with a check-box tree table that groups visits by
 * execution plan, pass, segment and observation, then a flat sortable table of the same visits,
 * then a Total Visits field. Both table models are filled once from getFormModel().getVisits()
 * while appendEditors runs. Column layouts come from two enums whose constant order is the column
 * order. Tree nodes that wrap a segment write check-box changes back into that segment's withdraw
 * flag and mark the owning document changed, so unchecking a segment row is how a user withdraws
 * it.
 */
package edu.belsavel.roman.apt.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.roman.apt.model.RomanActivities;
import edu.belsavel.roman.apt.model.RomanPlanProvider;
import edu.belsavel.roman.apt.model.RomanSegment;
import edu.belsavel.roman.apt.model.RomanVisit;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.form.FormCellEditorProvider;
import edu.belsavel.tina.form.TabbedPaneSeparatorProvider;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.utilities.SystemProperties;
import edu.belsavel.utilities.TableColumnAdjuster;
import edu.belsavel.utilities.swing.AbstractTreeTableModel;
import edu.belsavel.utilities.swing.CheckBoxTreeNode;
import edu.belsavel.utilities.swing.JTreeTable;
import edu.belsavel.utilities.swing.TreeTableModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;

public class RomanActivitiesFormBuilder extends TinaFormBuilder<RomanActivities> {

    /**
     * Starts with an empty root; setVisits fills it, and as an inner class it reads the plan
     * provider and document through this builder's getFormModel.
     */
    private final RomanActivityTreeTableModel fActivityTreeTableModel = new RomanActivityTreeTableModel();
    private final RomanVisitTableModel fVisitTableModel = new RomanVisitTableModel();

    static {
        // Runs once when the class loads, before any builder exists, registering
        // RomanMosaicPatternFolderFormBuilder as the FormCellEditorProvider adapter for
        // RomanMosaicPatternEditorsInfo.
        TinaAdapterFactory.registerTinaAdapter(RomanMosaicPatternFolderFormBuilder.RomanMosaicPatternEditorsInfo.class,
                RomanMosaicPatternFolderFormBuilder.class,
                new Class<?>[]{FormCellEditorProvider.class});
    }

    public RomanActivitiesFormBuilder() {
        Cosi.completeInitialization(this, RomanActivitiesFormBuilder.class);
    }

    @Override
    protected void appendEditors() {
        // Set before any appendSeparator call so every separator below goes through the
        // tabbed-pane provider.
        setSeparatorProvider(new TabbedPaneSeparatorProvider());

        appendSegmentTable();
        appendVisitTable();
        appendFieldRow("Total Visits", -1000);
    }

    private void appendSegmentTable() {
        appendSeparator("Segment Table (Prototype)");
        appendExplanatoryText("Uncheck Segments to mark them for withdrawal. " +
                "Checked Segments remain an active part of this program.", -1000);
        nextLine();

        // Rebuilds the tree before the JTreeTable wraps the model; the hidden root only holds the
        // execution-plan node.
        fActivityTreeTableModel.setVisits(getFormModel().getVisits());
        JTreeTable lSegmentTreeTable = new JTreeTable(fActivityTreeTableModel);
        lSegmentTreeTable.setRootVisible(false);

        lSegmentTreeTable.setShowsRootHandles(true);
        lSegmentTreeTable.getColumnModel().getColumn(0).setPreferredWidth(175);
        lSegmentTreeTable.expandNodes(2);

        final JScrollPane visitsScrollPane = new JScrollPane(lSegmentTreeTable,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        visitsScrollPane.getViewport().setPreferredSize(new Dimension(500, 300));
        append(visitsScrollPane, -1000, true);
        nextLine();
    }

    private void appendVisitTable() {
        appendSeparator("Visits");

        // setVisits keeps the list reference itself, so rows show that list as it stands when
        // read.
        fVisitTableModel.setVisits(getFormModel().getVisits());
        JTable visitTable = new JTable(fVisitTableModel);
        visitTable.setAutoCreateRowSorter(true);
        visitTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        TableColumnAdjuster lTCA = new TableColumnAdjuster(visitTable);
        // Widths are fitted from a sample of 10 rows rather than from every visit.
        lTCA.setRowsToConsider(10);
        lTCA.adjustColumns();

        final JScrollPane visitsScrollPane = new JScrollPane(visitTable,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        visitsScrollPane.getViewport().setPreferredSize(new Dimension(500, 300));
        append(visitsScrollPane, -1000, true);
        nextLine();
    }

    /**
     * Each constant's ordinal is its column index in RomanVisitTableModel, so reordering constants
     * reorders columns; fClass is what getColumnClass reports, which JTable uses to choose
     * renderers and how the row sorter compares values.
     */
    private enum RomanVisitColumn {
        ID("ID", RomanVisit::getId, Integer.class),
        PASS("Pass", RomanVisit::getPass, Integer.class),
        PASS_PLAN("Pass Plan", RomanVisit::getPassPlan, String.class),
        SEGMENT("Segment", RomanVisit::getSegment, Integer.class),
        TARGET_NAME("Target Name", RomanVisit::getTargetName, String.class),
        OBSERVATION("Observation", RomanVisit::getObservation, Integer.class),
        TILE("Tile", RomanVisit::getTile, Integer.class),
        DITHER("Dither", RomanVisit::getDither, String.class),
        MOSAIC_TILE("Mosaic Tile", RomanVisit::getMosaicTile, String.class),
        REGION("Region Offset", RomanVisit::getRegionOffset, String.class),
        RA("Target RA", RomanVisit::getRA, String.class),
        DEC("Target Dec", RomanVisit::getDec, String.class),
        STATUS("Status", RomanVisit::getStatus, String.class);

        final Function<RomanVisit, Object> fGetter;
        final String fName;
        final Class<?> fClass;

        RomanVisitColumn(String iName, Function<RomanVisit, Object> iGetter, Class<?> iClass) {
            fName = iName;
            fGetter = iGetter;
            fClass = iClass;
        }

        public String getName() {
            return fName;
        }

        public Class<?> getColumnClass() {
            return fClass;
        }
    }

    /**
     * One row per visit; each column is read through RomanVisitColumn.values() by index.
     */
    private static class RomanVisitTableModel extends AbstractTableModel {

        private List<RomanVisit> fVisits = new ArrayList<>();

        private void setVisits(List<RomanVisit> iVisits) {
            fVisits = iVisits;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            RomanVisit lVisit = fVisits.get(rowIndex);
            // Example: column 3 is SEGMENT, so this returns lVisit.getSegment().
            return RomanVisitColumn.values()[columnIndex].fGetter.apply(lVisit);
        }

        @Override
        public int getRowCount() {
            return fVisits.size();
        }

        @Override
        public int getColumnCount() {
            return RomanVisitColumn.values().length;
        }

        @Override
        public String getColumnName(int column) {
            return RomanVisitColumn.values()[column].getName();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return RomanVisitColumn.values()[columnIndex].getColumnClass();
        }
    }

    /**
     * Column 0 is the tree column whose cell value is the node itself; the last three reuse visit
     * columns and show a blank for nodes that hold no visit.
     */
    private enum RomanActivityTreeTableColumn {
        ID("Activity", act -> act, TreeTableModel.class),
        STATUS("Status", RomanActivityTreeNode::getSegmentOrVisitStatus, String.class),
        TARGET_NAME(RomanVisitColumn.TARGET_NAME),
        RA(RomanVisitColumn.RA),
        DEC(RomanVisitColumn.DEC);

        final Function<RomanActivityTreeNode, Object> fGetter;
        final String fName;
        final Class<?> fClass;

        /**
         * Pass, segment, observation and plan nodes have fVisit null, so they get iMissingValue
         * instead of a call to the visit getter.
         */
        RomanActivityTreeTableColumn(RomanVisitColumn iVisitColumn, Object iMissingValue) {
            fName = iVisitColumn.fName;
            fGetter = activityNode -> activityNode.fVisit == null ? iMissingValue :
                    iVisitColumn.fGetter.apply(activityNode.fVisit);
            fClass = iVisitColumn.fClass;
        }

        /**
         * The missing value is an empty string, so the assertion limits this form to String
         * columns, where a blank cell matches the reported class.
         */
        RomanActivityTreeTableColumn(RomanVisitColumn iVisitColumn) {
            this(iVisitColumn, "");
            assert (iVisitColumn.fClass == String.class);
        }

        RomanActivityTreeTableColumn(String iName, Function<RomanActivityTreeNode, Object> iGetter, Class<?> iClass) {
            fName = iName;
            fGetter = iGetter;
            fClass = iClass;
        }

        public String getName() {
            return fName;
        }

        public Class<?> getColumnClass() {
            return fClass;
        }
    }

    private class RomanActivityTreeTableModel extends AbstractTreeTableModel {

        public RomanActivityTreeTableModel() {
            // The root gets index 0 and a disabled check box; the segment table keeps it hidden.
            super(new RomanActivityTreeNode("Execution Plans", 0, /* enable = */false));
        }

        /**
         * Rebuilds the tree from iVisits, expected in ascending pass, segment, observation order:
         * a new node starts only when the visit's number exceeds the current node's index, so an
         * equal or smaller number joins the current node. Example: (1,1,1),(1,1,2),(1,2,1),(2,1,1)
         * gives Pass 1 with Segment 1 (Observations 1 and 2) and Segment 2 (Observation 1), then
         * Pass 2 with Segment 1 (Observation 1).
         */
        private void setVisits(List<RomanVisit> iVisits) {
            RomanActivityTreeNode lCurrentPassNode = null;
            RomanActivityTreeNode lCurrentSegmentNode = null;
            RomanActivityTreeNode lCurrentObservationNode = null;

            RomanActivityTreeNode lRoot = (RomanActivityTreeNode) this.getRoot();
            // Clears earlier content so a repeated call does not add a second execution plan.
            lRoot.removeAllChildren();

            Optional<RomanPlanProvider> lPlanProvider = getFormModel().getPlanProvider();

            // With no plan provider the root stays empty and no visit appears in the tree.
            if (lPlanProvider.isPresent()) {
                // Check boxes on plan, pass and segment nodes are enabled only in PC mode on an
                // approved document.
                boolean lEnableCheckboxes = SystemProperties.isPcMode() && getFormModel().getTinaDocument().isApproved();
                RomanActivityTreeNode lEPNode = new RomanActivityTreeNode("Execution Plan", lPlanProvider.get().getNumber(),
                        lEnableCheckboxes);
                lRoot.addChild(lEPNode);
                for (RomanVisit lVisit : iVisits) {
                    if (lCurrentPassNode == null || lVisit.getPass() > lCurrentPassNode.getIndex()) {
                        if (lCurrentPassNode != null) {
                            lCurrentPassNode.completeConfiguration();
                        }
                        lCurrentPassNode = new RomanActivityTreeNode("Pass", lVisit.getPass(), lEnableCheckboxes);
                        lEPNode.addChild(lCurrentPassNode);

                        lCurrentSegmentNode = null; // If this is a new pass, there needs to be a new segment node.
                    }

                    if (lCurrentSegmentNode == null || lVisit.getSegment() > lCurrentSegmentNode.getIndex()) {
                        // The segment is looked up once, from the first visit of each new segment,
                        // and the node constructor dereferences it, so it must exist in the
                        // provider's activities.
                        RomanSegment lSegment = lPlanProvider.get().getActivities().getSegmentById(lVisit.getId().asSqlSegmentId());
                        lCurrentSegmentNode = new RomanActivityTreeNode(lSegment, lVisit.getSegment(), lEnableCheckboxes);
                        lCurrentPassNode.addChild(lCurrentSegmentNode);

                        lCurrentObservationNode = null; // If this is a new segment, there needs to be a new
                        // observation
                    }

                    if (lCurrentObservationNode == null || lVisit.getObservation() > lCurrentObservationNode.getIndex()) {
                        // Observation nodes never get an enabled check box, so withdrawal is
                        // chosen per segment, not per observation.
                        lCurrentObservationNode = new RomanActivityTreeNode("Observation", lVisit.getObservation(), /* enable = */
                                false);
                        lCurrentSegmentNode.addChild(lCurrentObservationNode);
                    }

                    RomanActivityTreeNode lCurrentVisitNode = new RomanActivityTreeNode(lVisit);
                    lCurrentObservationNode.addChild(lCurrentVisitNode);
                }
                // Each pass node is completed when the next pass starts, and here for the last
                // one; the execution-plan node is completed after all its passes.
                if (lCurrentPassNode != null) {
                    lCurrentPassNode.completeConfiguration();
                }
                lEPNode.completeConfiguration();
            }
        }

        @Override
        public int getColumnCount() {
            return RomanActivityTreeTableColumn.values().length;
        }

        @Override
        public String getColumnName(int column) {
            return RomanActivityTreeTableColumn.values()[column].getName();
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return RomanActivityTreeTableColumn.values()[column].getColumnClass();
        }

        @Override
        public Object getValueAt(Object node, int column) {
            return ((RomanActivityTreeNode) node).getValueAt(column);
        }

        @Override
        public Object getChild(Object parent, int index) {
            return ((RomanActivityTreeNode) parent).getChildAt(index);
        }

        @Override
        public int getChildCount(Object parent) {
            return ((RomanActivityTreeNode) parent).getChildCount();
        }
    }

    /**
     * One node class serves plan, pass, segment, observation and visit rows; the constructor used
     * decides whether fVisit or fSegment is set, and never both.
     */
    private class RomanActivityTreeNode extends CheckBoxTreeNode {

        private final RomanVisit fVisit;
        private final RomanSegment fSegment;
        private final String fName;
        private final int fIndex;

        /**
         * Visit leaves have a disabled check box that starts checked; fIndex is fixed at 1 because
         * no grouping step compares against a visit node.
         */
        private RomanActivityTreeNode(RomanVisit iVisit) {
            super(false);
            fVisit = iVisit;
            fSegment = null;
            fName = "Visit " + iVisit.getId().toString();
            fIndex = 1;
            setEditable(true);
            setChecked(true);
        }

        /**
         * Check state starts from the segment, checked unless withdrawn, and editability comes
         * from the segment too. A null index gives the label "Segment null" and index 0.
         */
        private RomanActivityTreeNode(RomanSegment iSegment, Integer iIndex, boolean iCheckBoxEnabled) {
            super(iCheckBoxEnabled);
            fVisit = null;
            fSegment = iSegment;
            fName = "Segment " + iIndex;
            fIndex = iIndex != null ? iIndex : 0;
            setEditable(fSegment.isEditable());
            setChecked(!fSegment.isWithdraw());
        }

        /**
         * A null index labels the node "New " plus the type and sets index 0; otherwise the label
         * is type plus number, such as "Pass 2".
         */
        private RomanActivityTreeNode(String iType, Integer iIndex, boolean iCheckBoxEnabled) {
            super(iCheckBoxEnabled);
            fVisit = null;
            fSegment = null;
            fName = iIndex == null ? "New " + iType : iType + " " + iIndex;
            fIndex = iIndex != null ? iIndex : 0;
            setEditable(true);
            setChecked(true);
        }

        @Override
        protected void setState(TRISTATE_CHECKBOX_STATE iState) {
            boolean lOldWithdraw = fSegment != null && fSegment.isWithdraw();
            super.setState(iState);

            if (fSegment != null) {
                boolean lNewWithdraw = !isChecked();
                fSegment.setWithdraw(lNewWithdraw);
                if (lOldWithdraw != lNewWithdraw) {
                    // A null form model is skipped rather than dereferenced.
                    Optional.ofNullable(getFormModel())
                            .map(RomanActivities::getTinaDocument)
                            .ifPresent(doc -> doc.setChanged(true));
                }
            }
        }

        private Object getValueAt(int column) {
            // Column 0 returns the node itself, so the tree column draws its toString label.
            if (column == 0) {
                return this;
            }
            return RomanActivityTreeTableColumn.values()[column].fGetter.apply(this);
        }

        /**
         * A segment's status comes first; nodes with neither a segment nor a visit show a blank.
         */
        private String getSegmentOrVisitStatus() {
            if (fSegment != null) {
                return fSegment.getStatus().toString();
            }
            if (fVisit != null) {
                return fVisit.getStatus().toString();
            }
            return "";
        }

        /**
         * setVisits compares this with a visit's pass, segment or observation number to decide
         * whether a new node starts.
         */
        public int getIndex() {
            return fIndex;
        }

        @Override
        public String toString() {
            return fName;
        }
    }
}
