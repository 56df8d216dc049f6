/*
 * Wraps a mutable list of Roman diagnostics, which the Roman PCGResult carries for the whole
 * request.
 */
package edu.belsavel.pcg.roman.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Diagnostics.
 */
public class PCGDiagnosticList {

    private final List<PCGDiagnostic> fDiagnostic = new ArrayList<>();

    /** The live list. */
    public List<PCGDiagnostic> getDiagnostic() {
        return fDiagnostic;
    }
}
