package edu.belsavel.pcg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of diagnostics.
 */
public class PCGDiagnosticList {

    private final List<PCGDiagnostic> fDiagnostic = new ArrayList<>();

    /** The live list. */
    public List<PCGDiagnostic> getDiagnostic() {
        return fDiagnostic;
    }
}
