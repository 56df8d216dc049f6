package edu.belsavel.utilities.diagnostics;

import edu.belsavel.CoSI.Constraint;

/**
 * A constraint that keeps an ERROR diagnostic on the target while isDiagNeeded() is true. Its
 * text and explanation come from the text source, formatted with getDiagStringArgs(), and the
 * text source is its key on the target.
 */
public abstract class DiagnosticConstraint extends Constraint {

    private final DiagnosticConstraintTextSource fTextSource;
    private final Diagnosable fTarget;

    public DiagnosticConstraint(DiagnosticConstraintTextSource iTextSource, Diagnosable iTarget) {
        super(iTarget, "Diagnostic " + iTextSource);
        fTextSource = iTextSource;
        fTarget = iTarget;
    }

    public abstract Object[] getDiagStringArgs();

    public abstract boolean isDiagNeeded();

    @Override
    public void run() {
        boolean lNeeded = isDiagNeeded();
        DiagnosticManager.ensureDiagnostic(fTarget, fTextSource, fTarget, Severity.ERROR,
                lNeeded ? getDiagStringArgs() : null, lNeeded);
    }
}
