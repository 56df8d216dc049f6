package edu.belsavel.utilities.diagnostics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named source that remembers every diagnostic of its own that a Diagnosable holds, so that it
 * can take them all back with clearAllDiagnostics.
 */
public class DiagnosticSourceImpl extends DiagnosticSource.DiagnosticSourceWithoutTracking {

    private final Map<Diagnostic, Object> fHeld = new LinkedHashMap<>();

    public DiagnosticSourceImpl(String iName) {
        super(iName);
    }

    @Override
    public synchronized void diagnosticAdded(Object iKey, Diagnostic iDiagnostic) {
        fHeld.put(iDiagnostic, iKey);
    }

    @Override
    public synchronized void diagnosticRemoved(Object iKey, Diagnostic iDiagnostic) {
        fHeld.remove(iDiagnostic);
    }

    /**
     * Removes every diagnostic of this source from the Diagnosable holding it.
     */
    public void clearAllDiagnostics() {
        List<Map.Entry<Diagnostic, Object>> lHeld;
        synchronized (this) {
            lHeld = new ArrayList<>(fHeld.entrySet());
            fHeld.clear();
        }
        for (Map.Entry<Diagnostic, Object> lEntry : lHeld) {
            Diagnosable lDiagnosable = lEntry.getKey().getDiagnosable();
            if (lDiagnosable != null) {
                lDiagnosable.removeDiagnostic(lEntry.getValue(), lEntry.getKey());
            }
        }
    }
}
