package edu.belsavel.tina.form;

import edu.belsavel.tina.adapter.AbstractTinaAdapter;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.table.TinaFieldEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The special editors of a form builder's fields, registered as the builder's
 * {@link FormCellEditorProvider} adapter. Subclasses name the fields in their constructor.
 */
public abstract class TinaFormCellEditorsInfo<B extends TinaFormBuilder<?>> extends AbstractTinaAdapter<B>
        implements FormCellEditorProvider {

    private record EditorEntry(Class<?> fFieldClass, String fFieldName,
            Function<? super TinaField<?>, ? extends TinaFieldEditor> fFactory) {
    }

    private final List<EditorEntry> fEntries = new ArrayList<>();

    /** Fields of the class (or a subclass) named iFieldName get the editor iFactory makes. */
    protected void setEditorForField(Class<?> iFieldClass, String iFieldName,
            Function<? super TinaField<?>, ? extends TinaFieldEditor> iFactory) {
        fEntries.add(new EditorEntry(iFieldClass, iFieldName, iFactory));
    }

    @Override
    public TinaFieldEditor getFormCellEditor(TinaField<?> iField) {
        for (EditorEntry lEntry : fEntries) {
            if (lEntry.fFieldClass().isInstance(iField) && lEntry.fFieldName().equals(iField.getName())) {
                return lEntry.fFactory().apply(iField);
            }
        }
        return null;
    }
}
