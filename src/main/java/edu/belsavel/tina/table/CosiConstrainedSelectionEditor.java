/*
 * Fills the shared menu editor with a constrained selection's legal values, and writes a chosen
 * entry straight to the field with setValue, null for the blank entry.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;

import java.util.List;
import java.util.function.Function;

/**
 * The menu editor of a {@link CosiConstrainedSelection}: its legal values, in their order.
 */
public class CosiConstrainedSelectionEditor extends CosiFieldEditorFromSelection {

    /** Shows a value by its toString. */
    public static final Function<Object, String> DEFAULT_CALCULATOR = String::valueOf;

    public CosiConstrainedSelectionEditor(CosiConstrainedSelection<?> iField) {
        // The default renderer shows each value by String.valueOf and puts an empty prefix before
        // a value that is not legal, so such a value looks like any other.
        this(iField, new DefaultListEntryRenderer<>("", DEFAULT_CALCULATOR));
    }

    public CosiConstrainedSelectionEditor(CosiConstrainedSelection<?> iField, DefaultListEntryRenderer<?> iRenderer) {
        super(iRenderer);
        setField(iField);
    }

    @Override
    protected List<?> getLegalValues(TinaField<?> iField) {
        return ((CosiConstrainedSelection<?>) iField).getLegalValues();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setFieldValue(TinaField<?> iField, Object iValue) {
        ((CosiConstrainedSelection<Object>) iField).setValue(iValue);
    }
}
