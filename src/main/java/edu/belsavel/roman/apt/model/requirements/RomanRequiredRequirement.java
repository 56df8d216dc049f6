/*
 * Marks a requirement that carries no parameters. It only completes Cosi initialization, names
 * itself "Required" for formatting and returns an empty parameter string.
 */
package edu.belsavel.roman.apt.model.requirements;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.lap.LimitedAccessParametersManager;

@LimitedAccessParametersManager.LimitedAccessParameter
public class RomanRequiredRequirement extends AbstractRomanSpecialRequirement {

    public RomanRequiredRequirement() {
        Cosi.completeInitialization(this, RomanRequiredRequirement.class);
    }


    @Override
    public String getRequirementNameForFormat() {
        return "Required";
    }

    public String getFormattedParameters() {
        return "";
    }

}
