package edu.belsavel.tina.table;

import edu.belsavel.CoSI.Constraint;
import edu.belsavel.CoSI.Propagator;
import edu.belsavel.tina.model.TinaField;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedMultiSelection;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.utilities.diagnostics.Diagnostic;

import java.util.List;

import javax.swing.JComponent;

/**
 * The editor of one field on a form: a component that shows the field's value and writes what
 * the user enters back to the field. The editor follows the field: a constraint shows the value,
 * the editable flag and the diagnostics (as the tool tip) again whenever they change.
 * <p>
 * The editor the user is typing in (it has the focus) is the current editor;
 * {@link #stopCurrentEditing()} writes its text to its field, e.g. before a tool reads the model.
 */
public abstract class TinaFieldEditor {

    private static TinaFieldEditor sCurrentEditor = null;

    private TinaField<?> fField = null;
    private boolean fDisposed = false;

    /** Writes the input of the editor being typed in to its field, if there is one. */
    public static void stopCurrentEditing() {
        TinaFieldEditor lEditor = sCurrentEditor;
        if (lEditor != null) {
            lEditor.commit();
        }
    }

    /**
     * The usual editor for the kind of field: a menu for a selection, a list for a multiple
     * selection, a check box for a yes/no field, else a text field.
     */
    public static TinaFieldEditor createDefaultEditor(TinaField<?> iField) {
        if (iField instanceof CosiConstrainedSelection<?> lSelection) {
            return new CosiConstrainedSelectionEditor(lSelection);
        }
        if (iField instanceof CosiConstrainedMultiSelection<?>) {
            return new CosiConstrainedMultiSelectionEditor();
        }
        if (iField instanceof CosiBooleanField) {
            return new CheckBoxTinaFieldEditor();
        }
        return new DefaultTinaCosiFieldEditor();
    }

    /** The component to put on the form. */
    public abstract JComponent getComponent();

    public TinaField<?> getField() {
        return fField;
    }

    /**
     * Makes the editor show and edit the field, from now on; giving it the field it already has
     * does nothing.
     */
    public void setField(TinaField<?> iField) {
        if (fField == iField) {
            return;
        }
        fField = iField;
        Propagator.addConstraint(new Constraint(this, "show " + iField.getName()) {
            @Override
            public void run() {
                // A disposed editor reads nothing, so the constraint is let go.
                if (!fDisposed && fField == iField) {
                    showField(iField);
                    getComponent().setToolTipText(getToolTipText(iField.getDiagnostics()));
                }
            }
        });
    }

    /** Shows the field's value and editable flag; reads of the field make this run again. */
    protected abstract void showField(TinaField<?> iField);

    /** Writes the input to the field; by default nothing, for editors that write at once. */
    public void commit() {
    }

    /** Called when the user starts typing in the editor. */
    protected void editingStarted() {
        sCurrentEditor = this;
    }

    /** Called when the editor loses the focus: the input is written to the field. */
    protected void editingStopped() {
        commit();
        if (sCurrentEditor == this) {
            sCurrentEditor = null;
        }
    }

    /** Stops following the field, when the form that shows the editor is built anew. */
    public void dispose() {
        fDisposed = true;
        if (sCurrentEditor == this) {
            sCurrentEditor = null;
        }
    }

    /** The text of the diagnostics as an HTML tool tip, or null when there are none. */
    public static String getToolTipText(List<Diagnostic> iDiagnostics) {
        if (iDiagnostics.isEmpty()) {
            return null;
        }
        StringBuilder lText = new StringBuilder("<html>");
        for (Diagnostic lDiagnostic : iDiagnostics) {
            if (lText.length() > "<html>".length()) {
                lText.append("<br>");
            }
            lText.append("<b>").append(lDiagnostic.getSeverity().getName()).append(":</b> ")
                    .append(escape(lDiagnostic.getText()));
        }
        return lText.toString();
    }

    private static String escape(String iText) {
        return iText == null ? "" : iText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
