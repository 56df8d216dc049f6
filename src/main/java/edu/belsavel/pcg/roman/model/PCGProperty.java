package edu.belsavel.pcg.roman.model;

/**
 * A named setting passed through to the Roman server, as the JWST one.
 */
public class PCGProperty extends edu.belsavel.pcg.model.PCGProperty {
}
