package edu.belsavel.pcg.roman.model;

/**
 * A time in milliseconds since 1970, as the JWST one.
 */
public class PCGTime extends edu.belsavel.pcg.model.PCGTime {
}
