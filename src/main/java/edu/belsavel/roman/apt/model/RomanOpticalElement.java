package edu.belsavel.roman.apt.model;

/**
 * The optical elements of the WFI element wheel.
 */
public enum RomanOpticalElement {
    F062, F087, F106, F129, F146, F158, F184, F213, GRISM, PRISM, DARK
}
