/*
 * Forwards every Diagnosable call to the adapted document element and keeps no diagnostic state of
 * its own. A diagnostic added, removed or queried through the adapter therefore acts on the
 * element's own list. It is visible to anything holding that element, and to any other adapter of
 * it.
 */
package edu.belsavel.hst.apt.adapter;

import edu.belsavel.tina.adapter.AbstractTinaAdapter;
import edu.belsavel.tina.model.TinaDocumentElement;
import edu.belsavel.utilities.diagnostics.Diagnosable;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.Severity;
import java.util.List;

/** An adapter whose diagnostics are those of the element it adapts. */
abstract class DiagnosableAdapter<T extends TinaDocumentElement> extends AbstractTinaAdapter<T> implements Diagnosable {

    @Override
    public Diagnostic addDiagnostic(Object iKey, Diagnostic iDiagnostic) {
        // The key and diagnostic are stored on the delegate, so a later removeDiagnostic with the
        // same key, made through this adapter or straight on the element, finds it.
        return getDelegate().addDiagnostic(iKey, iDiagnostic);
    }

    @Override
    public void removeDiagnostic(Object iKey) {
        getDelegate().removeDiagnostic(iKey);
    }

    @Override
    public Object getDiagnosticKey(Diagnostic iDiagnostic) {
        return getDelegate().getDiagnosticKey(iDiagnostic);
    }

    @Override
    public List<Diagnostic> getDiagnostics() {
        return getDelegate().getDiagnostics();
    }

    @Override
    public boolean shouldDisplay(Diagnostic iDiagnostic) {
        return getDelegate().shouldDisplay(iDiagnostic);
    }

    @Override
    public Severity getMaximumDiagnosticSeverity() {
        return getDelegate().getMaximumDiagnosticSeverity();
    }

    @Override
    public boolean hasErrors() {
        return getDelegate().hasErrors();
    }

    @Override
    public void diagnosticChange(Diagnostic iOldDiagnostic, Diagnostic iNewDiagnostic) {
        // Change notices go to the element, so listeners on the element, not the adapter, see the
        // update.
        getDelegate().diagnosticChange(iOldDiagnostic, iNewDiagnostic);
    }

    @Override
    public String getNameForDiagnostic() {
        return getDelegate().getNameForDiagnostic();
    }
}
