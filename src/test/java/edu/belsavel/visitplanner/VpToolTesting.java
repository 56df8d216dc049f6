package edu.belsavel.visitplanner;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.schedulability.view.StSchedulabilityTreeView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

/**
 * What the Visit Planner tests do in the tool: press Update Display, wait for the run and read the
 * rows of its tree.
 */
final class VpToolTesting {

    private VpToolTesting() {
    }

    /** Opens the proposal in the program, as File > Open does, and gives its Visit Planner. */
    static VpTool open(File iProposal) throws Exception {
        AptController lController = new AptController();
        VpTool lTool = lController.getToolsOfType(VpTool.class).get(0);
        SwingUtilities.invokeAndWait(() -> lController.openWindow(List.of(iProposal)));
        return lTool;
    }

    /** Presses Update Display on the selection and gives the tree's rows once the run is over. */
    static String updateDisplay(VpTool iTool) throws Exception {
        SwingUtilities.invokeAndWait(() -> iTool.fForceUpdate.actionPerformed(null));
        Thread.sleep(200);
        waitForRun(iTool);
        return rows(iTool);
    }

    /** Waits (up to a minute) for the run to end and for the views to take its results. */
    static void waitForRun(VpTool iTool) throws Exception {
        for (int i = 0; i < 600 && iTool.isRunning(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The rows of the tool's tree, one a line, indented two spaces a level. */
    static String rows(VpTool iTool) {
        List<String> lRows = new ArrayList<>();
        TreeModel lModel = iTool.getView().getTree().getModel();
        addRows(lModel, lModel.getRoot(), "", lRows);
        return String.join("\n", lRows);
    }

    private static void addRows(TreeModel iModel, Object iNode, String iIndent, List<String> oRows) {
        for (int i = 0; i < iModel.getChildCount(iNode); i++) {
            Object lChild = iModel.getChild(iNode, i);
            oRows.add(iIndent + StSchedulabilityTreeView.getText(((DefaultMutableTreeNode) lChild).getUserObject()));
            addRows(iModel, lChild, iIndent + "  ", oRows);
        }
    }
}
