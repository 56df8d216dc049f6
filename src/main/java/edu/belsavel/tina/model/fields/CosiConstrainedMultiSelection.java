package edu.belsavel.tina.model.fields;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A field whose value is a set of legal values (check boxes on the form); it starts empty, and
 * empty counts as no value. A value that is not legal gets an ERROR diagnostic. Saved as the
 * values' texts separated by commas. Made through {@link #builder}.
 */
public class CosiConstrainedMultiSelection<T> extends CosiTinaField<Set<T>> {

    private static final String SEPARATOR = ",";

    private final CosiObject<List<T>> fLegalValues = new CosiObject<>(List.of());

    protected CosiConstrainedMultiSelection(TinaDocumentElement iContainer, String iName, boolean iRequired) {
        super(iContainer, iName, iRequired);
        setInitialValue(Set.of());
    }

    /** Starts a builder; the value type is fixed where build() is assigned. */
    public static <T> Builder<T> builder(TinaDocumentElement iContainer, String iName, boolean iRequired) {
        return new Builder<>(iContainer, iName, iRequired);
    }

    public List<T> getLegalValues() {
        return fLegalValues.get();
    }

    public void setLegalValues(Collection<? extends T> iLegalValues) {
        fLegalValues.set(List.copyOf(iLegalValues));
    }

    @Override
    public boolean isSpecified() {
        Set<T> lValue = get();
        return lValue != null && !lValue.isEmpty();
    }

    @Override
    protected String getInvalidReason(Set<T> iValue) {
        for (T lValue : iValue) {
            if (!getLegalValues().contains(lValue)) {
                return lValue + " is not one of the legal values.";
            }
        }
        return null;
    }

    @Override
    protected String valueToString(Set<T> iValue) {
        return iValue.stream().map(String::valueOf).collect(Collectors.joining(SEPARATOR + " "));
    }

    /** The legal values named in the comma-separated text. */
    @Override
    protected Set<T> valueFromString(String iString) {
        Set<T> lResult = new LinkedHashSet<>();
        for (String lName : iString.split(SEPARATOR)) {
            T lMatch = null;
            for (T lValue : fLegalValues.get()) {
                if (String.valueOf(lValue).equals(lName.trim())) {
                    lMatch = lValue;
                }
            }
            if (lMatch == null) {
                throw new IllegalArgumentException(lName.trim() + " is not one of the legal values.");
            }
            lResult.add(lMatch);
        }
        return lResult;
    }

    /**
     * Collects the settings of a multi-selection field.
     */
    public static class Builder<T> {

        private final TinaDocumentElement fContainer;
        private final String fName;
        private final boolean fRequired;

        Builder(TinaDocumentElement iContainer, String iName, boolean iRequired) {
            fContainer = iContainer;
            fName = iName;
            fRequired = iRequired;
        }

        public <U extends T> CosiConstrainedMultiSelection<U> build() {
            return new CosiConstrainedMultiSelection<>(fContainer, fName, fRequired);
        }
    }
}
