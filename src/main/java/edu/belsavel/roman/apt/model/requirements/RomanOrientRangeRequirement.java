/*
 * Holds a V3 position angle range as two optional double fields, each created with bounds 0.0 and
 * 360.0. The range getter and the formatting methods read the same two fields.
 */
package edu.belsavel.roman.apt.model.requirements;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;

import java.util.Arrays;
import java.util.List;

/**
 * The survey step is scheduled only at a V3 position angle within [min, max] degrees.
 */
public class RomanOrientRangeRequirement extends AbstractRomanSpecialRequirement {

    public static final String MIN_V3PA = "Min V3PA (degrees)";
    public static final String MAX_V3PA = "Max V3PA (degrees)";

    private final CosiConstrainedDouble fMin = new CosiConstrainedDouble(this, MIN_V3PA, true, 0.0, 360.0);
    private final CosiConstrainedDouble fMax = new CosiConstrainedDouble(this, MAX_V3PA, true, 0.0, 360.0);

    public RomanOrientRangeRequirement() {
        setProperties(fMin, fMax);
        Cosi.completeInitialization(this, RomanOrientRangeRequirement.class);
    }

    /** [min, max] in degrees; an entry is null while not given. */
    public List<Double> getOrientRange() {
        // Arrays.asList is used because List.of rejects null elements, and either bound may still
        // be unset.
        return Arrays.asList(fMin.get(), fMax.get());
    }

    @Override
    public String getRequirementNameForFormat() {
        return "Orient Range";
    }

    @Override
    public String getFormattedParameters() {
        return getStringOrPlaceholder(fMin) + " to " + getStringOrPlaceholder(fMax) + " degrees";
    }

    @Override
    public List<String> getParametersAsStrings() {
        return List.of(fMin.getValueAsString(), fMax.getValueAsString());
    }
}
