/*
 * Links survey steps that repeat in link order, one period apart within a tolerance. Both values
 * are required, entered in hours, at least 0, and read by the planner in seconds.
 */
package edu.belsavel.roman.apt.model.links;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;

/**
 * The steps repeat in the link's order, one period apart, within a tolerance.
 */
public class RomanTimeSeriesLink extends RomanLink {

    public static final String PERIOD = "Period (hours)";
    public static final String TOLERANCE = "Tolerance (hours)";

    private final CosiConstrainedDouble fPeriod = new CosiConstrainedDouble(this, PERIOD, true, 0.0, null);
    private final CosiConstrainedDouble fTolerance = new CosiConstrainedDouble(this, TOLERANCE, true, 0.0, null);

    public RomanTimeSeriesLink() {
        setProperties(fSurveySteps, fPeriod, fTolerance);
        Cosi.completeInitialization(this, RomanTimeSeriesLink.class);
    }

    @Override
    public String getTypeName() {
        return "Time Series Link";
    }

    public double getPeriodInSeconds() {
        // Example: a period of 1.5 hours gives 1.5 × 3600 = 5400 seconds; an unset value gives 0.
        return fPeriod.get() == null ? 0.0 : fPeriod.get() * 3600.0;
    }

    public double getToleranceInSeconds() {
        return fTolerance.get() == null ? 0.0 : fTolerance.get() * 3600.0;
    }
}
