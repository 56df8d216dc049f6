/*
 * One visit's outcome as three read-only references: the visit ID, its absolute constraint windows
 * and its diagnostics; nothing in this class sets them.
 */
package edu.belsavel.pcg.roman.model;

/**
 * The constraint windows and diagnostics of one visit.
 */
public class PCGVisitResult {

    private String fID;
    private PCGAbsoluteWindowList fConstraints;
    private PCGDiagnosticList fDiagnostics;

    public String getID() {
        return fID;
    }

    public PCGAbsoluteWindowList getConstraints() {
        return fConstraints;
    }

    public PCGDiagnosticList getDiagnostics() {
        return fDiagnostics;
    }
}
