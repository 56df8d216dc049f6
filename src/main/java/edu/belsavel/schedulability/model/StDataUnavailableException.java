/*
 * Unchecked exception for schedulability data that can't be obtained. It keeps a copied array of
 * diagnostics and hands out copies, so the stored array can't be changed from outside.
 */
package edu.belsavel.schedulability.model;

import edu.belsavel.utilities.diagnostics.Diagnostic;

/**
 * Thrown when schedulability data can't be had; carries the diagnostics that explain why.
 */
public class StDataUnavailableException extends RuntimeException {
    private final Diagnostic[] fDiagnostics;

    public StDataUnavailableException(String iSummaryMessage, Diagnostic[] iDiagnostics) {
        super(iSummaryMessage);
        // A null array becomes empty, so getDiagnostics never returns null.
        fDiagnostics = iDiagnostics == null ? new Diagnostic[0] : iDiagnostics.clone();
    }

    public StDataUnavailableException(Diagnostic iDiagnostic) {
        // The single diagnostic's text becomes the exception message; a null diagnostic throws
        // NullPointerException here.
        this(iDiagnostic.getText(), new Diagnostic[] {iDiagnostic});
    }

    public Diagnostic[] getDiagnostics() {
        return fDiagnostics.clone();
    }
}
