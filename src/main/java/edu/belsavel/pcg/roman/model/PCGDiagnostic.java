package edu.belsavel.pcg.roman.model;

/**
 * A diagnostic of the Roman server: level "I", "W" or "E", name and text, as the JWST one.
 */
public class PCGDiagnostic extends edu.belsavel.pcg.model.PCGDiagnostic {
}
