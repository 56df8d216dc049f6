/*
 * Checks that the focus type and Required special requirements are offered on a survey step only
 * while the belsavel.mode system property is set. It then builds both through the step's
 * requirement container, sets the focus parameters from strings, and checks the diagnostic
 * severity and the formatted text. Finally it saves the proposal to a JUnit temporary directory,
 * loads it with TinaDocument.load, and confirms that the order, the values and the single-instance
 * rule all survive.
 */
package edu.belsavel.roman.apt.model.requirements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.roman.apt.model.RomanExampleMaker;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.tina.lap.LimitedAccessParametersManager;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.diagnostics.Severity;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RomanEngineeringRequirementsTest {

    @Test
    void focusTypeAndRequiredAreOfferedInBelsavelModeAndKeptInTheFile(@TempDir File iDir) throws Exception {
        RomanProposalSpecification lProposal = RomanExampleMaker.makeExample();
        RomanSurveyStep lStep = lProposal.getDraftPlan().getSurveyPlan().getSurveySteps().getFirst();
        // Without the mode property the focus type is not an allowed requirement, so this
        // assertion has to run before the property is set.
        assertFalse(lStep.getAllowedRequirements().contains(RomanFocusTypeRequirement.class));
        System.setProperty("belsavel.mode", "true");
        // The property is JVM-wide, so it is cleared in finally to keep it from leaking into other
        // tests when the assertion fails.
        try {
            assertTrue(lStep.getAllowedRequirements().containsAll(
                    List.of(RomanFocusTypeRequirement.class, RomanRequiredRequirement.class)));
        } finally {
            System.clearProperty("belsavel.mode");
        }
        assertTrue(LimitedAccessParametersManager.isRestricted(RomanFocusTypeRequirement.class));

        // Creating through the container's creation action adds the requirement to the step, and
        // unset parameters print as their angle-bracketed labels.
        RomanFocusTypeRequirement lFocus = RomanSpecialRequirementContainer.getCreationAction(
                lStep.getRequirementsContainer(), RomanFocusTypeRequirement.class).createElement();
        assertEquals("Focus Type Override: <Focus Type Override>, <WFI ACM Z-position Change (mm)>, "
                + "<SM Z-position Change (microns)>", lFocus.toString());
        lFocus.getProperty(RomanFocusTypeRequirement.FOCUS_TYPE_OVERRIDE).setValueFromString("LARGE");
        lFocus.getProperty(RomanFocusTypeRequirement.WFI_ACM_Z_POSITION_CHANGE).setValueFromString("7");
        // out of the ACM's +-6 mm
        assertEquals(Severity.ERROR, lFocus.getMaximumDiagnosticSeverity());
        // With in-range values, toString normalises the numbers: 120 prints as 120.0 microns,
        // while -2.5 keeps its form with an mm suffix.
        lFocus.getProperty(RomanFocusTypeRequirement.WFI_ACM_Z_POSITION_CHANGE).setValueFromString("-2.5");
        lFocus.getProperty(RomanFocusTypeRequirement.SM_Z_POSITION_CHANGE).setValueFromString("120");
        assertEquals("Focus Type Override: LARGE, -2.5mm, 120.0 microns", lFocus.toString());
        // Added after the focus requirement, this Required one comes third in the saved order,
        // behind the example's existing Between requirement.
        RomanSpecialRequirementContainer.getCreationAction(lStep.getRequirementsContainer(),
                RomanRequiredRequirement.class).createElement();

        File lFile = new File(iDir, "focus.apt");
        lProposal.save(lFile);
        RomanSurveyStep lLoaded = ((RomanProposalSpecification) TinaDocument.load(lFile))
                .getDraftPlan().getSurveyPlan().getSurveySteps().getFirst();
        // Comparing the toString of every loaded requirement checks order and values together.
        List<String> lShown = lLoaded.getRequirementsContainer().getRequirements().stream().map(Object::toString).toList();
        assertEquals(List.of("Between: 2027-03-01 and 2027-06-30", "Focus Type Override: LARGE, -2.5mm, 120.0 microns",
                "Required"), lShown);
        RomanFocusTypeRequirement lLoadedFocus = (RomanFocusTypeRequirement) lLoaded.getRequirementsContainer()
                .getRequirements().get(1);
        // Index 1 is the focus requirement because Between sits at 0, and LARGE read back from the
        // file makes isLarge true.
        assertTrue(lLoadedFocus.isLarge());
        // The stored forms come back, so the microns value reads 120.0 rather than the 120 typed
        // in.
        assertEquals(List.of("LARGE", "-2.5", "120.0"), lLoadedFocus.getParametersAsStrings());
        // Required is single-instance: once one is present, the container allows no more.
        assertFalse(lLoaded.getRequirementsContainer().multipleAllowed(RomanRequiredRequirement.class));
    }
}
