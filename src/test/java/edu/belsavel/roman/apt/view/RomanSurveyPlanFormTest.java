/*
 * Opens the survey plan form of the example proposal with belsavel.mode set. It checks the steps
 * table's trailing columns, one step's derived cells, the totals fields and the requirement tabs,
 * then selects a step and checks the label that names it. It then presses New Test EP, answers the
 * confirmation dialog and waits for the form to report an action. Last, it checks the generated
 * execution plan's visits, segments, first pass numbers and frozen state. The property is cleared
 * and the frame disposed in finally.
 */
package edu.belsavel.roman.apt.view;

import static edu.belsavel.roman.apt.view.RomanFormTesting.answerDialog;
import static edu.belsavel.roman.apt.view.RomanFormTesting.button;
import static edu.belsavel.roman.apt.view.RomanFormTesting.clickLater;
import static edu.belsavel.roman.apt.view.RomanFormTesting.find;
import static edu.belsavel.roman.apt.view.RomanFormTesting.onEdt;
import static edu.belsavel.roman.apt.view.RomanFormTesting.show;
import static edu.belsavel.roman.apt.view.RomanFormTesting.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.roman.apt.model.RomanExampleMaker;
import edu.belsavel.roman.apt.model.RomanExecutionPlan;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.roman.apt.model.RomanSurveyPlan;
import edu.belsavel.tina.form.actions.ChangeContextAction;
import edu.belsavel.tina.form.actions.TinaAction;
import edu.belsavel.tina.form.table.DocumentElementJTable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class RomanSurveyPlanFormTest {

    @Test
    void stepsTotalsRequirementTabsAndNewTestEp() throws Exception {
        System.setProperty("belsavel.mode", "true");
        RomanProposalSpecification lProposal = RomanExampleMaker.makeExample();
        RomanSurveyPlan lPlan = lProposal.getDraftPlan().getSurveyPlan();
        // The list is filled on the event thread and polled from the test thread by waitFor, hence
        // a CopyOnWriteArrayList.
        List<TinaAction> lActions = new CopyOnWriteArrayList<>();
        JFrame lFrame = show(lPlan, lActions);
        try {
            DocumentElementJTable lSteps = onEdt(() -> find(lFrame, DocumentElementJTable.class).getFirst());
            List<String> lColumns = new ArrayList<>();
            for (int i = 0; i < lSteps.getColumnCount(); i++) {
                lColumns.add(lSteps.getColumnName(i));
            }
            // Only the last seven columns are compared, taken from the end of the list, so the
            // columns before them are not checked.
            assertEquals(List.of("# (Pass#)", "Pass Plan", "Repeat", "Visits", "Planned V3PA", "Assigned V3PA",
                    "Special Requirements"), lColumns.subList(lColumns.size() - 7, lColumns.size()));
            assertEquals(3, lSteps.getRowCount());
            // Row 1 is step 2; step 1 fills passes 1 to 3, so step 2's two repeats are passes 4
            // and 5, and its 16 visits are 2 x 8.
            assertEquals("2 (4-5)", String.valueOf(lSteps.getValueAt(1, lColumns.indexOf("# (Pass#)"))));
            assertEquals("16", String.valueOf(lSteps.getValueAt(1, lColumns.indexOf("Visits"))));
            assertEquals("1 Requirement", lSteps.getValueAt(1, lColumns.indexOf("Special Requirements")));
            // totals: 3x10 + 2x8 + 1x3 visits in 3 + 2x4 + 1 segments
            List<String> lTexts = onEdt(() -> find(lFrame, JTextComponent.class).stream().map(JTextComponent::getText).toList());
            // Worked totals: passes 3 + 2 + 1 = 6, segments 3 + 8 + 1 = 12 and visits 30 + 16 + 3
            // = 49, looked for among every text component's contents rather than in named fields.
            assertTrue(lTexts.containsAll(List.of("6", "12", "49")), lTexts.toString());
            JTabbedPane lTabs = onEdt(() -> find(lFrame, JTabbedPane.class).getFirst());
            assertEquals("Special Requirements", lTabs.getTitleAt(0));
            assertEquals("Linking Requirements", lTabs.getTitleAt(1));

            onEdt(() -> {
                // Selecting row 1 switches the requirement panel to step 2, which the label's HTML
                // text names.
                lSteps.setRowSelectionInterval(1, 1);
                return null;
            });
            assertTrue(onEdt(() -> find(lFrame, JLabel.class).stream()
                    .anyMatch(l -> l.getText().contains("Special Requirements for <b>Survey Step 2"))));

            // New Test EP asks twice only above 500,000 visits; here once
            clickLater(button(lFrame, RomanSurveyPlanFormBuilder.NEW_TEST_EP));
            // clickLater returns at once because the button opens a modal dialog that would block
            // onEdt; answerDialog then finds that dialog from this thread and presses its button.
            answerDialog("Create Test EP");
            // The action arrives only after the dialog closes, so the test polls instead of
            // asserting at once.
            waitFor(() -> !lActions.isEmpty());
            RomanExecutionPlan lExecutionPlan = lProposal.getExecutionPlans().getFirst();
            // The form's first action is a ChangeContextAction selecting the new plan, and its
            // text embeds the plan's toString.
            assertEquals("Select " + lExecutionPlan, assertInstanceOf(ChangeContextAction.class, lActions.getFirst()).toString());
            assertEquals(49, lExecutionPlan.getActivities().getVisits().size());
            assertEquals(12, lExecutionPlan.getActivities().getSegments().size());
            // First pass numbers 1, 4 and 6 follow from the first two steps covering 3 and 2
            // passes.
            assertEquals(List.of(1, 4, 6), lExecutionPlan.getSurveyPlan().getSurveySteps().stream()
                    .map(s -> s.getFirstPassNumber()).toList());
            // the generated plan is frozen and offers no test EP of its own
            assertTrue(!lExecutionPlan.getSurveyPlan().isEditable() && !lExecutionPlan.getSurveyPlan().canGenerateExecutionPlan());
        } finally {
            System.clearProperty("belsavel.mode");
            onEdt(() -> {
                lFrame.dispose();
                return null;
            });
        }
    }
}
