package edu.belsavel.tina.model.fields;

import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A field whose value is one of a list of legal values (a menu on the form). A value that is not
 * legal gets an ERROR diagnostic. A value is shown by its toString and saved by its id (the id
 * generator's result, by default also its toString). Made through {@link #builder}.
 */
public class CosiConstrainedSelection<T> extends CosiTinaField<T> {

    private final CosiObject<List<T>> fLegalValues = new CosiObject<>(List.of());
    private final Function<? super T, String> fUIdGenerator;
    /** A saved id read before the legal values held it; resolved when they change. */
    private String fPendingId;

    protected CosiConstrainedSelection(TinaDocumentElement iContainer, String iName, boolean iRequired,
            Function<? super T, String> iUIdGenerator) {
        super(iContainer, iName, iRequired);
        fUIdGenerator = (iUIdGenerator == null) ? String::valueOf : iUIdGenerator;
    }

    /** Starts a builder; the value type is fixed where build() is assigned. */
    public static <T> Builder<T> builder(TinaDocumentElement iContainer, String iName, boolean iRequired) {
        return new Builder<>(iContainer, iName, iRequired);
    }

    /** The legal values, in menu order; a constraint calling this re-runs when they change. */
    public List<T> getLegalValues() {
        return fLegalValues.get();
    }

    public void setLegalValues(Collection<? extends T> iLegalValues) {
        fLegalValues.set(List.copyOf(iLegalValues));
        if (fPendingId != null) {
            String lPending = fPendingId;
            fPendingId = null;
            setValueFromSerializationString(lPending);
        }
    }

    @SafeVarargs
    public final void setLegalValues(T... iLegalValues) {
        setLegalValues(Arrays.asList(iLegalValues));
    }

    @Override
    protected String getInvalidReason(T iValue) {
        return getLegalValues().contains(iValue) ? null : iValue + " is not one of the legal values.";
    }

    /** The legal value whose text or id is iString. */
    @Override
    protected T valueFromString(String iString) {
        for (T lValue : fLegalValues.get()) {
            if (String.valueOf(lValue).equals(iString) || Objects.equals(fUIdGenerator.apply(lValue), iString)) {
                return lValue;
            }
        }
        throw new IllegalArgumentException(iString + " is not one of the legal values.");
    }

    @Override
    protected String valueToSerializationString(T iValue) {
        return fUIdGenerator.apply(iValue);
    }

    /** The legal value with the id; if none has it yet, the id is kept until one does. */
    @Override
    protected T valueFromSerializationString(String iValue) {
        for (T lValue : fLegalValues.get()) {
            if (Objects.equals(fUIdGenerator.apply(lValue), iValue)) {
                return lValue;
            }
        }
        fPendingId = iValue;
        return null;
    }

    /**
     * Collects the settings of a selection field.
     */
    public static class Builder<T> {

        private final TinaDocumentElement fContainer;
        private final String fName;
        private final boolean fRequired;
        private final List<T> fLegalValues = new ArrayList<>();
        private T fInitialValue;
        private String fInitialStringValue;
        private Function<? super T, String> fUIdGenerator;

        Builder(TinaDocumentElement iContainer, String iName, boolean iRequired) {
            fContainer = iContainer;
            fName = iName;
            fRequired = iRequired;
        }

        public Builder<T> setLegalValues(Collection<? extends T> iLegalValues) {
            fLegalValues.clear();
            fLegalValues.addAll(iLegalValues);
            return this;
        }

        @SafeVarargs
        public final Builder<T> setLegalValues(T... iLegalValues) {
            return setLegalValues(Arrays.asList(iLegalValues));
        }

        public Builder<T> setInitialValue(T iInitialValue) {
            fInitialValue = iInitialValue;
            return this;
        }

        /** The initial value given by its text or id, looked up among the legal values. */
        public Builder<T> setInitialStringValue(String iInitialStringValue) {
            fInitialStringValue = iInitialStringValue;
            return this;
        }

        /** How a value's id (its saved form) is made. */
        public Builder<T> setUIdGenerator(Function<? super T, String> iUIdGenerator) {
            fUIdGenerator = iUIdGenerator;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <U extends T> CosiConstrainedSelection<U> build() {
            CosiConstrainedSelection<T> lField = new CosiConstrainedSelection<>(fContainer, fName, fRequired, fUIdGenerator);
            lField.setLegalValues(fLegalValues);
            initialize(lField);
            return (CosiConstrainedSelection<U>) lField;
        }

        /** A field whose legal values are iLegalValues' result, kept up to date by a constraint. */
        @SuppressWarnings("unchecked")
        public <U extends T> AutoConstrainedSelection<U> buildAuto(Supplier<? extends Collection<? extends U>> iLegalValues) {
            AutoConstrainedSelection<U> lField = new AutoConstrainedSelection<>(fContainer, fName, fRequired,
                    (Function<? super U, String>) fUIdGenerator, iLegalValues);
            initialize((CosiConstrainedSelection<T>) (CosiConstrainedSelection<?>) lField);
            return lField;
        }

        private void initialize(CosiConstrainedSelection<T> iField) {
            if (fInitialValue != null) {
                iField.setInitialValue(fInitialValue);
            } else if (fInitialStringValue != null) {
                try {
                    iField.setInitialValue(iField.valueFromString(fInitialStringValue));
                } catch (IllegalArgumentException lException) {
                    iField.fPendingId = fInitialStringValue;
                }
            }
        }
    }
}
