/*
 * Builds a Swing tree model of visits from display visits. Visits without a group sit directly
 * under the "Visits" root; grouped visits sit under one node per group. Each visit node gets an
 * overall-windows row, one row per constraint (nested for combined constraints) and a diagnostics
 * row when there are any. fNodes maps each display visit to its node, so callers can find the node
 * again through getRootSchedulabilityData.
 */
package edu.belsavel.schedulability.model;

import edu.belsavel.utilities.diagnostics.Diagnostic;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tree of a schedulability display: visits (under their groups, when they have one), each
 * with its overall windows, its constraints' windows and its diagnostics.
 */
public class StDefaultHierarchyModel extends DefaultTreeModel implements StHierarchyModel {
    /** The label of the overall-windows row. */
    public static final String WINDOWS_LABEL = "Schedulable Windows";
    /** The label of the diagnostics row. */
    public static final String DIAGNOSTICS_LABEL = "Diagnostics";

    /**
     * Keyed by object identity, so a lookup finds a node only for the exact instance passed to the
     * constructor, not for an equal copy.
     */
    private final Map<StSchedulabilityData, StSchedulabilityTreeNode> fNodes = new IdentityHashMap<>();

    public StDefaultHierarchyModel(List<StDisplayVisit> iVisits) {
        super(new StSchedulabilityTreeNode("Visits"));
        StSchedulabilityTreeNode lRoot = (StSchedulabilityTreeNode) getRoot();
        // Insertion order is kept, and a group's node joins the root when its first visit is met.
        // For visits A (no group), B (g), C (no group), D (g), the root shows A, g[B, D], C.
        Map<StVisitGroup, StSchedulabilityTreeNode> lGroups = new LinkedHashMap<>();
        for (StDisplayVisit lVisit : iVisits) {
            StSchedulabilityTreeNode lNode = makeVisitNode(lVisit);
            fNodes.put(lVisit, lNode);
            StVisitGroup lGroup = lVisit.getVisit().getVisitGroup();
            if (lGroup == null) {
                lRoot.add(lNode);
            } else {
                // Groups are matched by equals and hashCode, so equal group objects share one
                // node.
                lGroups.computeIfAbsent(lGroup, g -> {
                    StSchedulabilityTreeNode lGroupNode = new StSchedulabilityTreeNode(g);
                    lRoot.add(lGroupNode);
                    return lGroupNode;
                }).add(lNode);
            }
        }
    }

    /** The node showing the given data. */
    public StSchedulabilityTreeNode getRootSchedulabilityData(StSchedulabilityData iData) {
        // Returns null for data that was not among the constructor's visits.
        return fNodes.get(iData);
    }

    private static StSchedulabilityTreeNode makeVisitNode(StDisplayVisit iVisit) {
        StSchedulabilityTreeNode lNode = new StSchedulabilityTreeNode(iVisit);
        StVisitData lData = iVisit.getVisitData();
        // A visit without data or without windows gets no windows or constraint rows, but its
        // diagnostics are still added when data exists.
        StVisitSchedulingWindows lWindows = lData == null ? null : lData.getSchedulingWindows();
        if (lWindows != null) {
            lNode.add(makeWindowsNode(WINDOWS_LABEL, lWindows.getSchedulingWindows()));
            for (StConstraintSchedulingWindows lConstraint : lWindows.getConstraintsSchedulingWindows()) {
                lNode.add(makeConstraintNode(lConstraint));
            }
        }
        if (lData != null) {
            // Input diagnostics come first, then output ones. List.of throws NullPointerException
            // if either array is null or holds a null element.
            List<Diagnostic> lDiagnostics = new ArrayList<>(List.of(lData.getInputDiagnostics()));
            lDiagnostics.addAll(List.of(lData.getOutputDiagnostics()));
            if (!lDiagnostics.isEmpty()) {
                StSchedulabilityTreeNode lDiagnosticsNode = new StSchedulabilityTreeNode(DIAGNOSTICS_LABEL);
                for (Diagnostic lDiagnostic : lDiagnostics) {
                    lDiagnosticsNode.add(new StSchedulabilityTreeNode(lDiagnostic));
                }
                lNode.add(lDiagnosticsNode);
            }
        }
        return lNode;
    }

    /** The constraint's row: its windows, then the rows of the constraints it combines. */
    private static StSchedulabilityTreeNode makeConstraintNode(StConstraintSchedulingWindows iConstraint) {
        // The constraint object itself is the row's user object, with one child per scheduling
        // window.
        StSchedulabilityTreeNode lRow = makeWindowsNode(iConstraint, iConstraint.getSchedulingWindows());
        // Combined constraints recurse, so nesting depth follows the depth of sub-constraints.
        if (iConstraint instanceof StDoubleConstraintSchedulingWindows lDouble) {
            for (StConstraintSchedulingWindows lSub : lDouble.getSubConstraints()) {
                lRow.add(makeConstraintNode(lSub));
            }
        }
        return lRow;
    }

    private static StSchedulabilityTreeNode makeWindowsNode(Object iUserObject, StSchedulingWindowList iWindows) {
        StSchedulabilityTreeNode lNode = new StSchedulabilityTreeNode(iUserObject);
        // One leaf per window, in the list's iteration order.
        for (StSchedulingWindow lWindow : iWindows) {
            lNode.add(new StSchedulabilityTreeNode(lWindow));
        }
        return lNode;
    }
}
