package edu.belsavel.utilities.diagnostics;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adds, keeps up and removes diagnostics on Diagnosables, and sums them up.
 */
public final class DiagnosticManager {

    /** Sources made for source objects that are not DiagnosticSources themselves. */
    private static final Map<Object, DiagnosticSource> sNamedSources = Collections.synchronizedMap(new WeakHashMap<>());

    private DiagnosticManager() {
    }

    /**
     * Makes the target hold, under the key, a diagnostic with the given source, severity, text and
     * explanation while the condition is true, and no diagnostic under that key while it is false.
     * Meant to be called from a constraint, which re-runs it whenever the condition may have
     * changed. A source that is not a DiagnosticSource (e.g. a name) stands for a source of that
     * name.
     */
    public static void ensureDiagnostic(Diagnosable iTarget, Object iKey, Object iSource, Severity iSeverity,
            String iText, String iExplanation, boolean iCondition) {
        if (iCondition) {
            iTarget.addDiagnostic(iKey, new Diagnostic(toSource(iSource), iTarget, iSeverity, iText, iExplanation));
        } else {
            iTarget.removeDiagnostic(iKey);
        }
    }

    /**
     * As the other ensureDiagnostic, keyed by the text source, which gives the text and
     * explanation (formatted with no arguments).
     */
    public static void ensureDiagnostic(Diagnosable iTarget, DiagnosticConstraintTextSource iTextSource,
            Object iSource, Severity iSeverity, boolean iCondition) {
        ensureDiagnostic(iTarget, iTextSource, iSource, iSeverity, new Object[0], iCondition);
    }

    static void ensureDiagnostic(Diagnosable iTarget, DiagnosticConstraintTextSource iTextSource, Object iSource,
            Severity iSeverity, Object[] iArgs, boolean iCondition) {
        if (iCondition) {
            ensureDiagnostic(iTarget, iTextSource, iSource, iSeverity, iTextSource.getText(iArgs),
                    iTextSource.getExplanation(iArgs), true);
        } else {
            iTarget.removeDiagnostic(iTextSource);
        }
    }

    /**
     * Builds a diagnostic on the target and adds it under the key; returns the diagnostic held.
     */
    public static Diagnostic addDiagnostic(Diagnosable iTarget, Object iKey, DiagnosticSource iSource,
            Severity iSeverity, String iText, String iExplanation) {
        return iTarget.addDiagnostic(iKey, new Diagnostic(iSource, iTarget, iSeverity, iText, iExplanation));
    }

    /** The highest severity among the diagnostics of the Diagnosable; NONE when it has none. */
    public static Severity getMaximumDiagnosticSeverity(Diagnosable iDiagnosable) {
        Severity lMax = Severity.NONE;
        for (Diagnostic lDiagnostic : iDiagnosable.getDiagnostics()) {
            if (lDiagnostic.getSeverity() != null && lDiagnostic.getSeverity().compareTo(lMax) > 0) {
                lMax = lDiagnostic.getSeverity();
            }
        }
        return lMax;
    }

    /** True when the Diagnosable holds a diagnostic of ERROR severity or worse. */
    public static boolean hasErrors(Diagnosable iDiagnosable) {
        return iDiagnosable.getDiagnostics().stream().anyMatch(Diagnostic::isSevere);
    }

    private static DiagnosticSource toSource(Object iSource) {
        if (iSource instanceof DiagnosticSource lSource) {
            return lSource;
        }
        return sNamedSources.computeIfAbsent(iSource,
                s -> new DiagnosticSource.DiagnosticSourceWithoutTracking(String.valueOf(s)));
    }
}
