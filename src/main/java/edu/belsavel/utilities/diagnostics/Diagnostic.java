package edu.belsavel.utilities.diagnostics;

/**
 * One problem report: the source that raised it, the Diagnosable it is about, its severity, a
 * short text and a longer explanation. Diagnostics are immutable.
 */
public class Diagnostic {

    public static final Severity NONE = Severity.NONE;
    public static final Severity INFORMATION = Severity.INFORMATION;
    public static final Severity WARNING = Severity.WARNING;
    public static final Severity ERROR = Severity.ERROR;
    public static final Severity HEALTHSAFETY = Severity.HEALTHSAFETY;

    private final DiagnosticSource fSource;
    private final Diagnosable fDiagnosable;
    private final Severity fSeverity;
    private final String fText;
    private final String fExplanation;

    public Diagnostic(DiagnosticSource iSource, Diagnosable iDiagnosable, Severity iSeverity, String iText,
            String iExplanation) {
        fSource = iSource;
        fDiagnosable = iDiagnosable;
        fSeverity = iSeverity;
        fText = iText;
        fExplanation = iExplanation;
    }

    /** The display name of a severity, e.g. "Error"; "None" for null. */
    public static String getSeverityString(Severity iSeverity) {
        return (iSeverity == null) ? NONE.getName() : iSeverity.getName();
    }

    public DiagnosticSource getSource() {
        return fSource;
    }

    public Diagnosable getDiagnosable() {
        return fDiagnosable;
    }

    public Severity getSeverity() {
        return fSeverity;
    }

    public String getText() {
        return fText;
    }

    public String getExplanation() {
        return fExplanation;
    }

    /** True for ERROR and worse. */
    public boolean isSevere() {
        return fSeverity != null && fSeverity.compareTo(ERROR) >= 0;
    }
}
