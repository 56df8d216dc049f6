/*
 * Links a reference step, first in link order, to an oriented step, second, whose V3PA must lie in
 * a range of angles from the reference step's. Both angles are required and limited to [-360, 360]
 * degrees.
 */
package edu.belsavel.roman.apt.model.links;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.roman.apt.model.RomanSurveyStep;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;

import java.util.List;

/**
 * The second step's V3PA lies within [min, max] degrees of the first (reference) step's.
 */
public class RomanOrientFromLink extends RomanLink {

    public static final String MIN_ANGLE = "Min Angle (degrees)";
    public static final String MAX_ANGLE = "Max Angle (degrees)";

    private final CosiConstrainedDouble fMinAngle = new CosiConstrainedDouble(this, MIN_ANGLE, true, -360.0, 360.0);
    private final CosiConstrainedDouble fMaxAngle = new CosiConstrainedDouble(this, MAX_ANGLE, true, -360.0, 360.0);

    public RomanOrientFromLink() {
        setProperties(fSurveySteps, fMinAngle, fMaxAngle);
        Cosi.completeInitialization(this, RomanOrientFromLink.class);
    }

    @Override
    public String getTypeName() {
        return "Orient From Link";
    }

    public RomanSurveyStep getReferenceStep() {
        List<RomanSurveyStep> lSteps = getSurveySteps();
        // The reference and oriented steps are null while the link resolves to fewer steps; steps
        // after the second are ignored.
        return lSteps.isEmpty() ? null : lSteps.get(0);
    }

    public RomanSurveyStep getOrientedStep() {
        List<RomanSurveyStep> lSteps = getSurveySteps();
        return lSteps.size() < 2 ? null : lSteps.get(1);
    }

    public double getMinAngle() {
        // An unset angle reads as 0.0 degrees.
        return fMinAngle.get() == null ? 0.0 : fMinAngle.get();
    }

    public double getMaxAngle() {
        return fMaxAngle.get() == null ? 0.0 : fMaxAngle.get();
    }
}
