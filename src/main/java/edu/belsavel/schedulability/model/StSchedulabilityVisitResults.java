/*
 * Bundles the windows computed for one visit with the diagnostics and ancillary data, which the
 * base class keeps.
 */
package edu.belsavel.schedulability.model;

import edu.belsavel.utilities.diagnostics.Diagnostic;

/** The scheduling windows and diagnostics computed for one visit. */
public class StSchedulabilityVisitResults extends BaseStSchedulabilityResults {
    private final StVisitSchedulingWindows fWindows;

    public StSchedulabilityVisitResults(StVisit iVisit, StVisitSchedulingWindows iWindows, Diagnostic[] iDiagnostics,
            StSchedulabilityAncillaryData[] iAncillaryData) {
        super(iVisit, iDiagnostics, iAncillaryData);
        fWindows = iWindows;
    }

    public StVisit getVisit() {
        // The constructor passes the visit up as the base class's subject, which is what this cast
        // relies on.
        return (StVisit) getSubject();
    }

    public StVisitSchedulingWindows getSchedulingWindows() {
        return fWindows;
    }
}
