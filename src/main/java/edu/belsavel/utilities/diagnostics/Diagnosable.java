package edu.belsavel.utilities.diagnostics;

import java.util.List;
import java.util.Objects;

/**
 * Something diagnostics can be attached to. Each diagnostic is held under a key chosen by whoever
 * adds it; adding under a key already in use replaces the diagnostic held there.
 */
public interface Diagnosable {

    /** Attaches the diagnostic under the key and returns it. */
    Diagnostic addDiagnostic(Object iKey, Diagnostic iDiagnostic);

    /** Drops the diagnostic held under the key, if any. */
    void removeDiagnostic(Object iKey);

    /**
     * Drops the diagnostic held under the key only if it is the given one.
     */
    default void removeDiagnostic(Object iKey, Diagnostic iDiagnostic) {
        if (Objects.equals(getDiagnosticKey(iDiagnostic), iKey)) {
            removeDiagnostic(iKey);
        }
    }

    /** The key the diagnostic is held under, or null. */
    Object getDiagnosticKey(Diagnostic iFindMyKey);

    List<Diagnostic> getDiagnostics();

    boolean shouldDisplay(Diagnostic iDiagnostic);

    Severity getMaximumDiagnosticSeverity();

    boolean hasErrors();

    void diagnosticChange(Diagnostic iOldDiag, Diagnostic iNewDiag);

    /** The name that diagnostic displays use for this object. */
    String getNameForDiagnostic();
}
