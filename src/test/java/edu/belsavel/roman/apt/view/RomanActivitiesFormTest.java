/*
 * Drives the activities form of an execution plan generated from the example proposal, with
 * statuses served by a local HTTP status server whose URL is passed through the
 * roman.status.server property. The first test expands two passes in the tree-table, reads every
 * row with its status, and clicks two segment check boxes. It then checks the withdraw flags, the
 * proposal's changed flag and one row of the visits table. The second test withdraws a segment
 * before building the form and checks the tri-state boxes of its pass and plan. Each test stops
 * the server, clears its properties and disposes the frame in finally, routing Swing work through
 * onEdt.
 */
package edu.belsavel.roman.apt.view;

import static edu.belsavel.roman.apt.view.RomanFormTesting.find;
import static edu.belsavel.roman.apt.view.RomanFormTesting.onEdt;
import static edu.belsavel.roman.apt.view.RomanFormTesting.show;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.roman.apt.model.RomanActivities;
import edu.belsavel.roman.apt.model.RomanExampleMaker;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.stubs.romanstatus.RomanStatusStandIn;
import edu.belsavel.utilities.swing.CheckBoxTreeNode;
import edu.belsavel.utilities.swing.CheckBoxTreeNode.TRISTATE_CHECKBOX_STATE;
import edu.belsavel.utilities.swing.JTreeTable;
import edu.belsavel.utilities.swing.TreeTableModel;

import com.sun.net.httpserver.HttpServer;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

class RomanActivitiesFormTest {

    @Test
    void segmentsAndVisitsShowServiceStatusesAndSegmentsCanBeWithdrawn() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build the URL.
        HttpServer lServer = RomanStatusStandIn.start(0);
        System.setProperty("roman.status.server", "http://localhost:" + lServer.getAddress().getPort() + "/roman/status");
        System.setProperty("pc.mode", "true");
        RomanProposalSpecification lProposal = RomanExampleMaker.makeExample();
        lProposal.getDraftPlan().getSurveyPlan().generateExecutionPlan();
        // Resetting the changed flag after generation means the later isChanged assertion can only
        // be satisfied by the check box clicks.
        lProposal.setChanged(false);
        RomanActivities lActivities = lProposal.getExecutionPlans().getFirst().getActivities();
        JFrame lFrame = show(lActivities, new ArrayList<>());
        try {
            JTreeTable lSegments = onEdt(() -> find(lFrame, JTreeTable.class).getFirst());
            // The JTreeTable renders its first column with a JTree, so the tree is taken from the
            // renderer to expand rows and measure node bounds.
            JTree lTree = (JTree) lSegments.getDefaultRenderer(TreeTableModel.class);
            List<String> lRows = onEdt(() -> {
                // Pass 4 is expanded first because expanding pass 1 first would push pass 4 down a
                // row; in this order row 4 is still pass 4.
                lTree.expandRow(4); // Pass 4
                lTree.expandRow(1); // Pass 1
                List<String> lShown = new ArrayList<>();
                for (int i = 0; i < lSegments.getRowCount(); i++) {
                    // Column 1 holds the status, and plan and pass rows print it as empty, hence
                    // the trailing space in their expected strings.
                    lShown.add(lSegments.getValueAt(i, 0) + " " + lSegments.getValueAt(i, 1));
                }
                return lShown;
            });
            // After both expansions, row 2 is pass 1's only segment and row 6 is pass 4's first
            // segment, the two rows clicked next.
            assertEquals(List.of("Execution Plan 1 ", "Pass 1 ", "Segment 1 COMPLETED", "Pass 2 ", "Pass 3 ", "Pass 4 ",
                    "Segment 1 IMPLEMENTATION", "Segment 2 IMPLEMENTATION", "Segment 3 UNKNOWN", "Segment 4 UNKNOWN",
                    "Pass 5 ", "Pass 6 "), lRows);

            // unchecking a segment whose status allows changes marks it for withdrawal; a completed one stays
            onEdt(() -> {
                // Row 6 is segment 1:4:1 in IMPLEMENTATION, which gets withdrawn; row 2 is the
                // COMPLETED segment 1:1:1, which the click leaves unchanged.
                clickCheckBox(lSegments, lTree, 6);
                clickCheckBox(lSegments, lTree, 2);
                return null;
            });
            assertTrue(lActivities.getSegmentById("1:4:1").isWithdraw());
            assertFalse(lActivities.getSegmentById("1:1:1").isWithdraw());
            assertTrue(lProposal.isChanged());

            // JTreeTable is itself a JTable, so it is filtered out to reach the visits table.
            JTable lVisits = onEdt(() -> find(lFrame, JTable.class).stream().filter(t -> !(t instanceof JTreeTable))
                    .findFirst().orElseThrow());
            // One row per visit of the generated plan; of the 13 columns, 0, 4, 7, 8 and 12 are
            // read below.
            assertEquals(49, lVisits.getRowCount());
            assertEquals(13, lVisits.getColumnCount());
            // the third visit of pass 1: second tile, first dither, which failed
            assertEquals(List.of("1:1:1:1:3", "NGC6522", "R1C2", "1/2", "FAILED"),
                    List.of(String.valueOf(lVisits.getValueAt(2, 0)), lVisits.getValueAt(2, 4), lVisits.getValueAt(2, 8),
                            lVisits.getValueAt(2, 7), lVisits.getValueAt(2, 12)));
        } finally {
            lServer.stop(0);
            System.clearProperty("roman.status.server");
            System.clearProperty("pc.mode");
            // Disposal runs on the event thread, like every other Swing access in these tests.
            onEdt(() -> {
                lFrame.dispose();
                return null;
            });
        }
    }

    @Test
    void passAndPlanBoxesFollowAWithdrawnSegmentOfTheLastPass() throws Exception {
        HttpServer lServer = RomanStatusStandIn.start(0);
        System.setProperty("roman.status.server", "http://localhost:" + lServer.getAddress().getPort() + "/roman/status");
        RomanProposalSpecification lProposal = RomanExampleMaker.makeExample();
        lProposal.getDraftPlan().getSurveyPlan().generateExecutionPlan();
        RomanActivities lActivities = lProposal.getExecutionPlans().getFirst().getActivities();
        // The withdrawal is set on the model before the form is built, so the boxes must reflect
        // it from the first paint.
        lActivities.getSegmentById("1:6:1").setWithdraw(true);
        JFrame lFrame = show(lActivities, new ArrayList<>());
        try {
            // The withdrawn segment leaves pass 6 UNCHECKED and pass 5 CHECKED, so the plan row,
            // whose passes now differ, shows PARTIAL.
            JTreeTable lSegments = onEdt(() -> find(lFrame, JTreeTable.class).getFirst());
            // row 0 is the execution plan, rows 1 to 6 its passes; pass 6 has the one withdrawn segment
            assertEquals(List.of(TRISTATE_CHECKBOX_STATE.PARTIAL, TRISTATE_CHECKBOX_STATE.CHECKED, TRISTATE_CHECKBOX_STATE.UNCHECKED),
                    onEdt(() -> List.of(0, 5, 6).stream().map(r -> ((CheckBoxTreeNode) lSegments.getValueAt(r, 0)).getState()).toList()));
        } finally {
            lServer.stop(0);
            System.clearProperty("roman.status.server");
            onEdt(() -> {
                lFrame.dispose();
                return null;
            });
        }
    }

    /** Presses the mouse on the check box of the tree-table row, as a user does. */
    private static void clickCheckBox(JTreeTable iTable, JTree iTree, int iRow) {
        // getPathBounds is in tree coordinates; adding the cell's x moves it into table
        // coordinates, and 4 pixels in lands on the check box at the node's left edge.
        Rectangle lNode = iTree.getPathBounds(iTree.getPathForRow(iRow));
        Rectangle lCell = iTable.getCellRect(iRow, 0, true);
        // Only a MOUSE_PRESSED for button 1 is sent, and dispatchEvent runs it synchronously, so
        // callers must already be on the event thread.
        iTable.dispatchEvent(new MouseEvent(iTable, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                lCell.x + lNode.x + 4, lCell.y + lCell.height / 2, 1, false, MouseEvent.BUTTON1));
    }
}
