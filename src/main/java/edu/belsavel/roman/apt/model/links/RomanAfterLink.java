/*
 * Links two survey steps, the first and second of its step list in link order, so that the second
 * starts within a delay window after the first. Both delays are entered in days, and the planner
 * reads them in seconds. The minimum is required; an empty maximum means no upper limit.
 */
package edu.belsavel.roman.apt.model.links;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;

import java.util.List;

/**
 * The second step starts between a minimum and a maximum delay after the first.
 */
public class RomanAfterLink extends RomanLink {

    public static final String MIN_DELAY = "Min Delay (days)";
    public static final String MAX_DELAY = "Max Delay (days)";

    /**
     * Both delays are at least 0 with no upper bound; only the minimum is required.
     */
    private final CosiConstrainedDouble fMinDelay = new CosiConstrainedDouble(this, MIN_DELAY, true, 0.0, null);
    private final CosiConstrainedDouble fMaxDelay = new CosiConstrainedDouble(this, MAX_DELAY, false, 0.0, null);

    public RomanAfterLink() {
        setProperties(fSurveySteps, fMinDelay, fMaxDelay);
        Cosi.completeInitialization(this, RomanAfterLink.class);
    }

    @Override
    public String getTypeName() {
        return "After Link";
    }

    public RomanSurveyStep getFirstStep() {
        List<RomanSurveyStep> lSteps = getSurveySteps();
        // With fewer steps the getters give null, and steps after the second are ignored.
        return lSteps.isEmpty() ? null : lSteps.get(0);
    }

    public RomanSurveyStep getSecondStep() {
        List<RomanSurveyStep> lSteps = getSurveySteps();
        return lSteps.size() < 2 ? null : lSteps.get(1);
    }

    public double getMinDelayInSeconds() {
        // Example: 1.5 days gives 1.5 × 86400 = 129600 seconds; an unset minimum gives 0.
        return fMinDelay.get() == null ? 0.0 : fMinDelay.get() * 86400.0;
    }

    /** The maximum delay in seconds; infinite while none is given. */
    public double getMaxDelayInSeconds() {
        return fMaxDelay.get() == null ? Double.POSITIVE_INFINITY : fMaxDelay.get() * 86400.0;
    }

}
