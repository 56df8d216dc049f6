package edu.belsavel.tina.form;

import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.table.TinaFieldEditor;

/**
 * Supplies special editors for some fields of a form. A form builder class gets one by
 * registering an adapter of this type for it with the TinaAdapterFactory.
 */
public interface FormCellEditorProvider {

    /** The editor for the field, or null to use the default editor. */
    TinaFieldEditor getFormCellEditor(TinaField<?> iField);
}
