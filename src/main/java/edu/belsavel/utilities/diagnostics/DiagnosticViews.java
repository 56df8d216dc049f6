package edu.belsavel.utilities.diagnostics;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Filtered views of diagnostics.
 */
public final class DiagnosticViews {

    private DiagnosticViews() {
    }

    /** The diagnostics whose severity is one of those given, in their order. */
    public static List<Diagnostic> toCollectionRetainingSeverities(Collection<? extends Diagnostic> iDiagnostics,
            Severity... iSeverities) {
        List<Severity> lSeverities = Arrays.asList(iSeverities);
        return iDiagnostics.stream().filter(d -> lSeverities.contains(d.getSeverity())).collect(Collectors.toList());
    }
}
