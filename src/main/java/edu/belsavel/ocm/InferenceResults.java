package edu.belsavel.ocm;

import java.util.Collections;
import java.util.Set;

/**
 * What a constraint context infers for one attribute: the values it may legally take given the
 * values already chosen for the other attributes.
 */
public class InferenceResults {

    private final Set<String> fLegalValues;

    public InferenceResults(Set<String> iLegalValues) {
        fLegalValues = Collections.unmodifiableSet(iLegalValues);
    }

    /** The legal values, in the order of the constraint data. */
    public Set<String> getLegalValues() {
        return fLegalValues;
    }
}
