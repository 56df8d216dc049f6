package edu.belsavel.roman.apt.model.links;

import edu.belsavel.CoSI.Cosi;

/**
 * The steps run in the link's order, each right after the one before, without interruption.
 */
public class RomanSequenceLink extends RomanLink {

    public RomanSequenceLink() {
        setProperties(fSurveySteps);
        Cosi.completeInitialization(this, RomanSequenceLink.class);
    }

    @Override
    public String getTypeName() {
        return "Sequence Link";
    }
}
