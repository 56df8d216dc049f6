/*
 * A panel showing schedulability data as a tree, with a status line above it. It registers itself
 * as a listener on the data. Every data event rebuilds the display model and swaps in a fresh tree
 * model on the Swing event thread. Popup triggers ask the set listener for a menu for the node
 * under the mouse. getText, used by the cell renderer, turns each node's user object into row text
 * according to its kind.
 */
package edu.belsavel.schedulability.view;

import edu.belsavel.schedulability.model.StConstraintSchedulingWindows;
import edu.belsavel.schedulability.model.StData;
import edu.belsavel.schedulability.model.StDataListener;
import edu.belsavel.schedulability.model.StDataState;
import edu.belsavel.schedulability.model.StHierarchyModel;
import edu.belsavel.schedulability.model.StSchedulabilityTreeNode;
import edu.belsavel.schedulability.model.StSchedulingWindow;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.schedulability.model.StVisitGroup;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.stream.Collectors;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The schedulability tree: one row per visit with its windows, its constraints' windows and its
 * diagnostics. It follows the data it shows, and asks its listener for the popup menu.
 */
public class StSchedulabilityTreeView extends JPanel implements StDataListener {
    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance is only used inside a
     * block synchronized on itself.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    static {
        // Dates are shown in UTC, whatever the machine's time zone.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final StSchedulabilityDisplayModel fModel;
    private final JTree fTree = new JTree();
    private final JLabel fStatus = new JLabel(" ");
    /**
     * Optional; while it is null, popups are never shown.
     */
    private StSchedulabilityTreeViewListener fListener;

    public StSchedulabilityTreeView(StData iData) {
        super(new BorderLayout());
        fModel = new StSchedulabilityDisplayModel(iData);
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(true);
        fTree.setCellRenderer(new Renderer());
        // Depending on the platform, the popup trigger comes on press or on release, so both
        // events are checked.
        fTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent iEvent) {
                showPopup(iEvent);
            }

            @Override
            public void mouseReleased(MouseEvent iEvent) {
                showPopup(iEvent);
            }
        });
        add(fStatus, BorderLayout.NORTH);
        add(new JScrollPane(fTree), BorderLayout.CENTER);
        // From here on, each data event calls refresh.
        iData.addStDataListener(this);
        // Fills the tree right away on the event thread; called from any other thread, the update
        // is queued instead.
        refresh();
    }

    public void setListener(StSchedulabilityTreeViewListener iListener) {
        fListener = iListener;
    }

    public StSchedulabilityDisplayModel getModel() {
        return fModel;
    }

    public StHierarchyModel getHierarchyModel() {
        return (StHierarchyModel) fTree.getModel();
    }

    public JTree getTree() {
        return fTree;
    }

    /** Shows the visits: opens the root's children (groups), not the visits themselves. */
    public void expand() {
        collapseAll();
        // Goes from the last row up, so expanding a row, which inserts rows below it, doesn't
        // shift the rows still to visit.
        for (int i = fTree.getRowCount() - 1; i >= 0; i--) {
            Object lNode = fTree.getPathForRow(i).getLastPathComponent();
            // Only group rows are opened; the visits under them stay collapsed, so each visit
            // shows as a single row.
            if (lNode instanceof StSchedulabilityTreeNode lTreeNode && lTreeNode.getUserObject() instanceof StVisitGroup) {
                fTree.expandRow(i);
            }
        }
    }

    /** Opens every row. */
    public void expandTree() {
        // getRowCount is read again on every pass, so rows revealed by an expansion get expanded
        // in turn and the whole tree opens.
        for (int i = 0; i < fTree.getRowCount(); i++) {
            fTree.expandRow(i);
        }
    }

    public void collapseAll() {
        // Goes from the bottom up, so a collapse, which removes rows below it, doesn't shift the
        // rows still to visit.
        for (int i = fTree.getRowCount() - 1; i >= 0; i--) {
            fTree.collapseRow(i);
        }
    }

    /** Remakes the tree from the data. */
    public final void refresh() {
        // Rebuilding the models and changing Swing components belong on the event thread, so the
        // work is wrapped to run there.
        Runnable lUpdate = () -> {
            fModel.update();
            // Replaces the whole tree model, so which rows were open is not kept, and expand may
            // need calling again.
            fTree.setModel(fModel.getSchedulabilityModel().getHierarchyModel());
            fStatus.setText(stateText(fModel.getData().getState()));
        };
        // On the event thread the update runs at once, so callers there see the new tree on
        // return; otherwise it happens later.
        if (SwingUtilities.isEventDispatchThread()) {
            lUpdate.run();
        } else {
            SwingUtilities.invokeLater(lUpdate);
        }
    }

    private static String stateText(StDataState iState) {
        return switch (iState) {
            case NO_VISITS -> "No visits selected.";
            case UPDATING -> "Computing schedulability...";
            case NOT_ALL_UP_TO_DATE -> "Some visits are out of date.";
            case NOT_ALL_SCHEDULABLE -> "Some visits are not schedulable.";
            case ALL_SCHEDULABLE -> "All visits are schedulable.";
        };
    }

    private void showPopup(MouseEvent iEvent) {
        // Ignores clicks that are not popup triggers, and does nothing until a listener is set.
        if (!iEvent.isPopupTrigger() || fListener == null) {
            return;
        }
        TreePath lPath = fTree.getPathForLocation(iEvent.getX(), iEvent.getY());
        // A click on empty space passes null as the node.
        Object lNode = lPath == null ? null : lPath.getLastPathComponent();
        JPopupMenu lMenu = fListener.getPopup(this, lNode);
        // A null menu means there is nothing to show.
        if (lMenu != null) {
            lMenu.show(fTree, iEvent.getX(), iEvent.getY());
        }
    }

    @Override
    public void stateChanged(StData iSource, StDataState iOldState, StDataState iNewState) {
        // Each of the three events rebuilds the whole tree; none of them updates single rows.
        refresh();
    }

    @Override
    public void visitSetChanged(StData iSource) {
        refresh();
    }

    @Override
    public void visitDataChanged(StVisit iVisit, StData iSource) {
        refresh();
    }

    /** The text of a row. */
    public static String getText(Object iUserObject) {
        // Text depends on the object's kind, checked in this order: constraint, window,
        // diagnostic, group. Anything else uses its own toString, and null gives "null".
        if (iUserObject instanceof StConstraintSchedulingWindows lConstraint) {
            // e.g. a constraint named Sun Avoidance with three schedulable windows reads "Sun
            // Avoidance (3 schedulable)".
            return lConstraint.getName() + " (" + lConstraint.getSchedulableWindows().getWindowCollection().size() + " schedulable)";
        } else if (iUserObject instanceof StSchedulingWindow lWindow) {
            String lText;
            // Both dates are formatted under one lock on the shared formatter.
            synchronized (DATE_FORMAT) {
                lText = DATE_FORMAT.format(lWindow.getStartingDate()) + " to " + DATE_FORMAT.format(lWindow.getEndingDate());
            }
            lText += lWindow.isSchedulable() ? "  schedulable" : "  not schedulable";
            if (lWindow.getAngleRanges() != null && !lWindow.getAngleRanges().isEmpty()) {
                // The angle ranges appear as their own toString texts, joined with commas.
                lText += "  roll " + lWindow.getAngleRanges().stream().map(Object::toString).collect(Collectors.joining(", "));
            }
            return lText;
        } else if (iUserObject instanceof Diagnostic lDiagnostic) {
            return lDiagnostic.getSeverity().getName() + ": " + lDiagnostic.getText();
        } else if (iUserObject instanceof StVisitGroup lGroup) {
            return lGroup.getID();
        }
        return String.valueOf(iUserObject);
    }

    /**
     * Draws each row with getText's text instead of the node's own toString.
     */
    private static final class Renderer extends DefaultTreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree iTree, Object iValue, boolean iSelected, boolean iExpanded, boolean iLeaf,
                int iRow, boolean iHasFocus) {
            // Values that are not schedulability tree nodes go to getText as they are.
            Object lUserObject = iValue instanceof StSchedulabilityTreeNode lNode ? lNode.getUserObject() : iValue;
            String lText = StSchedulabilityTreeView.getText(lUserObject);
            // Constraint names may be help links (PCG constraints): shown as HTML.
            lText = lText.contains("<a href=") ? "<html>" + lText + "</html>" : lText;
            // The default renderer is handed the text rather than the node, so it simply shows
            // that text.
            return super.getTreeCellRendererComponent(iTree, lText, iSelected, iExpanded, iLeaf, iRow, iHasFocus);
        }
    }
}
