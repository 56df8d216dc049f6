/*
 * Bundles a subject with the diagnostics and ancillary data of its schedulability result. Both
 * arrays are copied when stored and again when read, so callers never share the stored arrays.
 */
package edu.belsavel.schedulability.model;

import edu.belsavel.utilities.diagnostics.Diagnostic;

/**
 * Results of a schedulability computation for some subject (a visit, proposal or request).
 */
public class BaseStSchedulabilityResults {
    private final Object fSubject;
    private final Diagnostic[] fDiagnostics;
    private final StSchedulabilityAncillaryData[] fAncillaryData;

    public BaseStSchedulabilityResults(Object iSubject, Diagnostic[] iDiagnostics, StSchedulabilityAncillaryData[] iAncillaryData) {
        fSubject = iSubject;
        // A null array becomes an empty one, so the getters never return null. The clone is
        // shallow, so the elements themselves are still shared.
        fDiagnostics = iDiagnostics == null ? new Diagnostic[0] : iDiagnostics.clone();
        fAncillaryData = iAncillaryData == null ? new StSchedulabilityAncillaryData[0] : iAncillaryData.clone();
    }

    public Object getSubject() {
        return fSubject;
    }

    public Diagnostic[] getDiagnostics() {
        return fDiagnostics.clone();
    }

    public StSchedulabilityAncillaryData[] getAncillaryData() {
        return fAncillaryData.clone();
    }
}
