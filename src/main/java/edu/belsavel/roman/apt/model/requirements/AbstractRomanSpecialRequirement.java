package edu.belsavel.roman.apt.model.requirements;

import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiTinaField;

import java.util.List;

/**
 * The base of the Roman special requirements: a requirement is shown as
 * "name: parameters", with a placeholder for each parameter not given yet.
 */
public abstract class AbstractRomanSpecialRequirement extends AbstractTinaDocumentElement
        implements RomanSpecialRequirement {

    @Override
    public String getTypeName() {
        return getRequirementNameForFormat();
    }

    /** The field's text, or its name in angle brackets while it has no value. */
    protected String getStringOrPlaceholder(CosiTinaField<?> iField) {
        return iField.isSpecified() ? iField.getValueAsString() : "<" + iField.getName() + ">";
    }

    @Override
    public List<String> getParametersAsStrings() {
        return List.of();
    }

    @Override
    public String toString() {
        String lParameters = getFormattedParameters();
        return getRequirementNameForFormat() + (lParameters.isEmpty() ? "" : ": " + lParameters);
    }
}
