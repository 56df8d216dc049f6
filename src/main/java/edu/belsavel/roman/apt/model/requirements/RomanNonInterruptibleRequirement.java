package edu.belsavel.roman.apt.model.requirements;

import edu.belsavel.CoSI.Cosi;

/**
 * The passes of the survey step run without interruption by other programs.
 */
public class RomanNonInterruptibleRequirement extends AbstractRomanSpecialRequirement {

    public RomanNonInterruptibleRequirement() {
        Cosi.completeInitialization(this, RomanNonInterruptibleRequirement.class);
    }

    @Override
    public String getRequirementNameForFormat() {
        return "Non-interruptible";
    }

    @Override
    public String getFormattedParameters() {
        return "";
    }
}
