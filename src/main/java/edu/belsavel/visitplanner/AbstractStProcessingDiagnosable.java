/*
 * Keeps two separate lists of diagnostics, one for input and one for output, that callers add to
 * in batches, clear, and read back as arrays. The diagnostic listener callbacks do nothing, the
 * source name is a fixed string, and there is no identifier.
 */
package edu.belsavel.visitplanner;

import edu.belsavel.schedulability.model.StProcessingDiagnosible;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticConstraintTextSource;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AbstractStProcessingDiagnosable implements StProcessingDiagnosible, DiagnosticSource {

    private final List<Diagnostic> fOutputDiagList = new ArrayList<>();
    private final List<Diagnostic> fInputDiagList = new ArrayList<>();


    @Override
    public void addInputDiagnostics(Diagnostic[] iNewDiagnostics) {
        // A null batch is ignored. Entries are appended in the order given, with no duplicate
        // check.
        if (iNewDiagnostics != null) {
            fInputDiagList.addAll(Arrays.asList(iNewDiagnostics));
        }
    }

    @Override
    public void addOutputDiagnostics(Diagnostic[] iNewDiagnostics) {
        if (iNewDiagnostics != null) {
            fOutputDiagList.addAll(Arrays.asList(iNewDiagnostics));
        }
    }

    @Override
    public void clearInputDiagnostics() {
        fInputDiagList.clear();
    }

    @Override
    public void clearOutputDiagnostics() {
        fOutputDiagList.clear();
    }

    /**
     * This is passed to toArray so the result is typed Diagnostic[]. When a list is empty, toArray
     * returns this same shared zero-length array instead of allocating a new one.
     */
    private static final Diagnostic[] EMPTY_DIAG_ARRAY = new Diagnostic[0];

    @Override
    public Diagnostic[] getInputDiagnostics() {
        return fInputDiagList.toArray(EMPTY_DIAG_ARRAY);
    }

    @Override
    public Diagnostic[] getOutputDiagnostics() {
        return fOutputDiagList.toArray(EMPTY_DIAG_ARRAY);
    }

    @Override
    public void diagnosticAdded(Object key, Diagnostic diag) {
    }

    @Override
    public void diagnosticRemoved(Object key, Diagnostic diag) {
    }

    @Override
    public String getDiagnosticSourceName() {
        return "AbstractStProcessingDiagnosable";
    }

    @Override
    public DiagnosticConstraintTextSource getIdentifier() {
        // No constraint text source is provided, so callers get null here.
        return null;
    }
}
