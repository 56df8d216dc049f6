package edu.belsavel.schedulability.model;

import edu.belsavel.utilities.diagnostics.Diagnostic;

/**
 * Something processed by an engine: input diagnostics (found before the run, in what was sent)
 * and output diagnostics (reported by the run).
 */
public interface StProcessingDiagnosible {
    void addInputDiagnostics(Diagnostic[] iNewDiagnostics);
    void addOutputDiagnostics(Diagnostic[] iNewDiagnostics);
    void clearInputDiagnostics();
    void clearOutputDiagnostics();
    Diagnostic[] getInputDiagnostics();
    Diagnostic[] getOutputDiagnostics();
}
