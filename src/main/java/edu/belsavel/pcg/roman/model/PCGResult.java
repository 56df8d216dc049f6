package edu.belsavel.pcg.roman.model;

/**
 * The answer to a request: results per visit and diagnostics for the whole request.
 */
public class PCGResult {

    private PCGVisitResultList fVisits;
    private PCGDiagnosticList fDiagnostics;

    public PCGVisitResultList getVisits() {
        return fVisits;
    }

    public PCGDiagnosticList getDiagnostics() {
        return fDiagnostics;
    }
}
