package edu.belsavel.roman.apt.model.links;

import edu.belsavel.roman.apt.model.RomanPlanProvider;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.utilities.diagnostics.DiagnosticManager;
import edu.belsavel.utilities.diagnostics.Severity;

import java.util.ArrayList;
import java.util.List;

/**
 * A link between survey steps of the same plan, which the visit planner schedules together. The
 * steps are given by number, in the link's order ("Survey Steps", e.g. "1, 3").
 */
public abstract class RomanLink extends AbstractTinaDocumentElement {

    public static final String SURVEY_STEPS = "Survey Steps";

    protected final TinaCosiStringField fSurveySteps = new TinaCosiStringField(this, SURVEY_STEPS, true);

    /** The steps a link needs at least. */
    private static final int MINIMUM_STEPS = 2;

    /** The linked steps in the link's order; numbers that name no step of the plan are left out. */
    public List<RomanSurveyStep> getSurveySteps() {
        List<RomanSurveyStep> lSteps = new ArrayList<>();
        List<RomanSurveyStep> lPlanSteps = getPlanSteps();
        for (Integer lNumber : getStepNumbers()) {
            if (lNumber != null && lNumber >= 1 && lNumber <= lPlanSteps.size()) {
                lSteps.add(lPlanSteps.get(lNumber - 1));
            }
        }
        return lSteps;
    }

    @Override
    public String toString() {
        return getTypeName() + (fSurveySteps.isSpecified() ? " (steps " + fSurveySteps.get() + ")" : "");
    }

    /**
     * Marks the link with an error while its steps are not at least two different steps of its
     * plan. The document runs this in a constraint of its own, which sees the link in its plan.
     */
    public void checkSteps() {
        List<Integer> lNumbers = getStepNumbers();
        int lStepCount = getPlanSteps().size();
        boolean lBad = fSurveySteps.isSpecified() && (lNumbers.size() < MINIMUM_STEPS
                || lNumbers.stream().anyMatch(n -> n == null || n < 1 || n > lStepCount)
                || lNumbers.stream().distinct().count() < lNumbers.size());
        DiagnosticManager.ensureDiagnostic(this, SURVEY_STEPS, getTypeName(), Severity.ERROR,
                "A " + getTypeName() + " needs at least " + MINIMUM_STEPS
                + " different survey steps of its plan, given by number (e.g. \"1, 2\").", null, lBad);
    }

    private List<RomanSurveyStep> getPlanSteps() {
        if (getParent() instanceof RomanLinkContainer lContainer
                && lContainer.getParent() instanceof RomanPlanProvider lPlan) {
            return lPlan.getSurveyPlan().getSurveySteps();
        }
        return List.of();
    }

    /** The numbers given; a part that is not a number gives null. */
    private List<Integer> getStepNumbers() {
        List<Integer> lNumbers = new ArrayList<>();
        String lText = fSurveySteps.get();
        if (lText != null) {
            for (String lPart : lText.split(",")) {
                try {
                    lNumbers.add(Integer.valueOf(lPart.trim()));
                } catch (NumberFormatException lException) {
                    lNumbers.add(null);
                }
            }
        }
        return lNumbers;
    }
}
