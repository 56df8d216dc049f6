package edu.belsavel.roman.apt.view;

import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirement;
import edu.belsavel.roman.apt.model.requirements.RomanSpecialRequirementContainer;

import java.util.List;

/**
 * An element whose special requirements are edited in the special requirements table of another
 * element's form, e.g. a survey step in its survey plan's form.
 */
public interface RomanRequirementsProvider {

    RomanSpecialRequirementContainer getRequirementsContainer();

    /** The requirement types that may be added; empty when none may. */
    List<Class<? extends RomanSpecialRequirement>> getAllowedRequirements();
}
