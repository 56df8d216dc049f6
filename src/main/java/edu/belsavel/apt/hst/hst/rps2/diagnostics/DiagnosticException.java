package edu.belsavel.apt.hst.hst.rps2.diagnostics;

/**
 * A problem with a diagnostic.
 */
public class DiagnosticException extends Exception {
    /**
     * Holds a message only; callers fold a cause's message into the text.
     */
    public DiagnosticException(String iMessage) {
        super(iMessage);
    }
}
