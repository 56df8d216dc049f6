package edu.belsavel.utilities.diagnostics;

import edu.belsavel.CoSI.CosiDependency;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The diagnostics of one Diagnosable, held by key, for classes that implement Diagnosable by
 * delegation. The sources of the diagnostics are told when one is taken in or let go. Reading
 * the diagnostics is tracked like a Cosi value, so constraints that look at them re-run when
 * they change.
 */
public class DiagnosableMapSupport {

    private final Map<Object, Diagnostic> fDiagnostics = new LinkedHashMap<>();
    private final CosiDependency fDependency;

    public DiagnosableMapSupport(String iName) {
        fDependency = new CosiDependency(iName);
    }

    /**
     * Holds the diagnostic under the key, replacing what was held there, and returns the
     * diagnostic now held. If an equivalent diagnostic (same source, diagnosable, severity, text
     * and explanation) is already held under the key, it stays and is returned instead.
     */
    public Diagnostic addDiagnostic(Object iKey, Diagnostic iDiagnostic) {
        Diagnostic lOld;
        synchronized (this) {
            lOld = fDiagnostics.get(iKey);
            if (lOld != null && isEquivalent(lOld, iDiagnostic)) {
                return lOld;
            }
            fDiagnostics.put(iKey, iDiagnostic);
        }
        if (lOld != null && lOld.getSource() != null) {
            lOld.getSource().diagnosticRemoved(iKey, lOld);
        }
        if (iDiagnostic.getSource() != null) {
            iDiagnostic.getSource().diagnosticAdded(iKey, iDiagnostic);
        }
        fDependency.changed();
        return iDiagnostic;
    }

    /** Removes the diagnostic held under iKey; gives it, or null when none was held. */
    public Diagnostic removeDiagnostic(Object iKey) {
        Diagnostic lOld;
        synchronized (this) {
            lOld = fDiagnostics.remove(iKey);
        }
        if (lOld == null) {
            return null;
        }
        if (lOld.getSource() != null) {
            lOld.getSource().diagnosticRemoved(iKey, lOld);
        }
        fDependency.changed();
        return lOld;
    }

    /** The key the diagnostic (this very object) is held under, or null. */
    public synchronized Object getKey(Diagnostic iDiagnostic) {
        for (Map.Entry<Object, Diagnostic> lEntry : fDiagnostics.entrySet()) {
            if (lEntry.getValue() == iDiagnostic) {
                return lEntry.getKey();
            }
        }
        return null;
    }

    /** A copy of the diagnostics held, in the order they were first added. */
    public List<Diagnostic> getDiagnostics() {
        fDependency.read();
        synchronized (this) {
            return new ArrayList<>(fDiagnostics.values());
        }
    }

    private static boolean isEquivalent(Diagnostic iOne, Diagnostic iOther) {
        return iOne.getSource() == iOther.getSource() && iOne.getDiagnosable() == iOther.getDiagnosable()
                && iOne.getSeverity() == iOther.getSeverity() && Objects.equals(iOne.getText(), iOther.getText())
                && Objects.equals(iOne.getExplanation(), iOther.getExplanation());
    }
}
