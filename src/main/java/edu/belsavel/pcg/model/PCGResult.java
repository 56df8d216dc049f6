package edu.belsavel.pcg.model;

/**
 * The server's answer: per-visit results (in request order), diagnostics and smart accounting sets.
 */
public class PCGResult {

    private PCGVisitResultList fVisits;
    private PCGDiagnosticList fDiagnostics;
    private PCGSameSchedulingSetList fSameSchedulingSets;

    public PCGVisitResultList getVisits() {
        return fVisits;
    }

    public PCGDiagnosticList getDiagnostics() {
        return fDiagnostics;
    }

    public PCGSameSchedulingSetList getSameSchedulingSets() {
        return fSameSchedulingSets;
    }
}
