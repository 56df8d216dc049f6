/*
 * Walks one survey step's special requirements through the survey plan form. Selecting the third
 * step shows its requirements table, and the Add Requirement popup lists the allowed types with
 * the one already present disabled. Adding Orient Range opens that requirement's form in a window
 * of its own. The test then checks that Edit moves the TinaContext's lead element, and that
 * removing a Target of Opportunity requirement asks first once an execution plan exists, with
 * Cancel keeping it and OK removing it. Another requirement goes without a dialog.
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
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.roman.apt.model.RomanExampleMaker;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.roman.apt.model.RomanSurveyPlan;
import edu.belsavel.roman.apt.model.requirements.RomanOrientRangeRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirementContainer;
import edu.belsavel.roman.apt.model.requirements.RomanTargetOfOpportunityRequirement;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.form.table.DocumentElementJTable;
import edu.belsavel.tina.form.table.DocumentElementTableControls;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SrDelegatorFormTest {

    @Test
    void addEditRemoveAndConfirmTargetOfOpportunityRemoval() throws Exception {
        TinaContext lContext = new TinaContext();
        // The context is installed before show builds the form, because the Edit check later reads
        // this context's lead element.
        FormFactory.setContext(lContext);
        RomanProposalSpecification lProposal = RomanExampleMaker.makeExample();
        RomanSurveyPlan lPlan = lProposal.getDraftPlan().getSurveyPlan();
        // lSrs is the third step's container, whose rows the requirements table shows once row 2
        // of the steps table is selected.
        RomanSpecialRequirementContainer lSrs = lPlan.getSurveySteps().get(2).getRequirementsContainer();
        JFrame lFrame = show(lPlan, new ArrayList<>());
        try {
            DocumentElementJTable lSteps = onEdt(() -> find(lFrame, DocumentElementJTable.class).get(0));
            onEdt(() -> {
                lSteps.setRowSelectionInterval(2, 2);
                return null;
            });
            // The lookup comes after the selection; index 0 is the steps table and index 1 the
            // requirements table.
            DocumentElementJTable lSrTable = onEdt(() -> find(lFrame, DocumentElementJTable.class).get(1));
            assertEquals("Non-interruptible", lSrTable.getValueAt(0, 1));
            // Searching from the requirements table's controls panel, not the frame, ties Edit and
            // Remove to that table.
            Component lSrControls = SwingUtilities.getAncestorOfClass(DocumentElementTableControls.class, lSrTable);

            // the popup lists the step's types; a single one already there is disabled
            onEdt(() -> {
                // Opening the popup shows no modal dialog, so doClick can run inside onEdt, unlike
                // the confirmed Remove below.
                button(lFrame, "Add Requirement...").doClick();
                return null;
            });
            List<JMenuItem> lItems = onEdt(() -> Arrays.stream(find(lFrame, JPopupMenu.class).getFirst().getComponents())
                    .map(JMenuItem.class::cast).toList());
            assertEquals(List.of("Between", "Orient Range", "Non-interruptible", "Target of Opportunity"),
                    lItems.stream().map(JMenuItem::getText).toList());
            // Index 2 is Non-interruptible, which the step already holds, so it is disabled, while
            // Orient Range at index 1 can still be added.
            assertFalse(lItems.get(2).isEnabled());
            assertTrue(lItems.get(1).isEnabled());

            // adding opens the new requirement's form (its own window) for editing
            onEdt(() -> {
                lItems.get(1).doClick();
                return null;
            });
            // The new form is recognised by a showing window with a label carrying the MIN_V3PA
            // text, and the requirement is already in the container by then.
            waitFor(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                    .anyMatch(w -> find(w, JLabel.class).stream().anyMatch(l -> RomanOrientRangeRequirement.MIN_V3PA.equals(l.getText()))));
            assertEquals(2, lSrs.getRequirements().size());
            // The requirement stays after Close: the count later goes to 3 with the ToO, 2 after
            // its removal and 1 after the last removal.
            answerDialog("Close");

            // Edit makes the selected requirement the context's selection, so its form shows
            onEdt(() -> {
                lSrTable.setRowSelectionInterval(1, 1);
                button(lSrControls, "Edit").doClick();
                return null;
            });
            // Row 1 is the Orient Range requirement just added, behind Non-interruptible at row 0.
            assertSame(lSrs.getRequirements().get(1), lContext.getLeadDocumentElement());

            // The ToO is added through the model and lands at row 2, then an execution plan is
            // generated so that removing it needs confirmation.
            RomanSpecialRequirementContainer.getCreationAction(lSrs, RomanTargetOfOpportunityRequirement.class).createElement();
            lPlan.generateExecutionPlan();
            // with an execution plan, removing the ToO asks first
            onEdt(() -> {
                lSrTable.setRowSelectionInterval(2, 2);
                return null;
            });
            // clickLater is needed because the confirmation dialog is modal and would block a call
            // made through onEdt.
            clickLater(button(lSrControls, "Remove"));
            answerDialog("Cancel");
            // Waiting until every other window has closed makes sure Cancel was handled before the
            // requirement is checked.
            waitFor(() -> !Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w != lFrame));
            assertTrue(lSrs.hasRequirement(RomanTargetOfOpportunityRequirement.class));
            clickLater(button(lSrControls, "Remove"));
            answerDialog("OK");
            // After OK the removal follows the dialog's return, so the test polls instead of
            // asserting at once.
            waitFor(() -> !lSrs.hasRequirement(RomanTargetOfOpportunityRequirement.class));

            // other requirements go without asking
            onEdt(() -> {
                lSrTable.setRowSelectionInterval(1, 1);
                // Row 1 is Orient Range again; no dialog follows, so the click runs inside onEdt
                // and the count can be checked right after.
                button(lSrControls, "Remove").doClick();
                return null;
            });
            assertEquals(1, lSrs.getRequirements().size());
            // Removing requirements leaves the three survey steps untouched.
            assertEquals(3, lPlan.getSurveySteps().size());
        } finally {
            onEdt(() -> {
                lFrame.dispose();
                return null;
            });
        }
    }
}
