package edu.belsavel.utilities.diagnostics;

/**
 * The raiser of diagnostics. A Diagnosable tells the source of a diagnostic when it takes the
 * diagnostic in and when it lets it go.
 */
public interface DiagnosticSource {

    void diagnosticAdded(Object iKey, Diagnostic iDiagnostic);

    void diagnosticRemoved(Object iKey, Diagnostic iDiagnostic);

    String getDiagnosticSourceName();

    DiagnosticConstraintTextSource getIdentifier();

    /**
     * A source that only has a name and does not keep track of its diagnostics.
     */
    class DiagnosticSourceWithoutTracking implements DiagnosticSource {

        private final String fName;

        public DiagnosticSourceWithoutTracking(String iName) {
            fName = iName;
        }

        @Override
        public void diagnosticAdded(Object iKey, Diagnostic iDiagnostic) {
        }

        @Override
        public void diagnosticRemoved(Object iKey, Diagnostic iDiagnostic) {
        }

        @Override
        public String getDiagnosticSourceName() {
            return fName;
        }

        @Override
        public DiagnosticConstraintTextSource getIdentifier() {
            return null;
        }
    }
}
