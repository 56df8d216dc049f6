package edu.belsavel.roman.apt.model.requirements;

import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.List;

/**
 * A special requirement of a Roman survey step, shown in the special requirements table as its
 * name followed by its parameters.
 */
public interface RomanSpecialRequirement extends TinaDocumentElement {

    /** The name the requirement is shown under, e.g. "Between". */
    String getRequirementNameForFormat();

    /** The parameters in one line, e.g. "2027-01-01, 2027-02-01"; empty when it has none. */
    String getFormattedParameters();

    /** The parameters one by one, as entered. */
    List<String> getParametersAsStrings();
}
