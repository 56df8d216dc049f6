package edu.belsavel.roman.apt.model.requirements;

import edu.belsavel.CoSI.Cosi;

/**
 * The survey step observes a Target of Opportunity: it is scheduled only once activated.
 */
public class RomanTargetOfOpportunityRequirement extends AbstractRomanSpecialRequirement {

    public RomanTargetOfOpportunityRequirement() {
        Cosi.completeInitialization(this, RomanTargetOfOpportunityRequirement.class);
    }

    @Override
    public String getRequirementNameForFormat() {
        return "Target of Opportunity";
    }

    @Override
    public String getFormattedParameters() {
        return "";
    }
}
