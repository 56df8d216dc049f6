/*
 * Links any number of resolved survey steps so that they share one V3PA; its only field is the
 * step list.
 */
package edu.belsavel.roman.apt.model.links;

import edu.belsavel.CoSI.Cosi;

/**
 * The steps are scheduled at one V3PA.
 */
public class RomanSameOrientLink extends RomanLink {

    public RomanSameOrientLink() {
        setProperties(fSurveySteps);
        Cosi.completeInitialization(this, RomanSameOrientLink.class);
    }

    @Override
    public String getTypeName() {
        return "Same Orient Link";
    }
}
