package edu.belsavel.ocm;

/**
 * How freely an instrument element may be used, from the most to the least open. A constraint
 * context set to one level offers the elements of that level and of the levels before it:
 * SUPPORTED offers only supported elements, RESTRICTED offers all of them.
 */
public enum Availability {
    SUPPORTED,
    AVAILABLE,
    RESTRICTED
}
