package edu.belsavel.utilities.primitives;

/**
 * Two-digit base-36 numbers ("00" to "ZZ"), as used for generated ids.
 */
public final class Base36Number {

    /** "ZZ": the largest two-digit base-36 number, 1295. */
    public static final int MAX_VALUE = Character.MAX_RADIX * Character.MAX_RADIX - 1;

    private Base36Number() {
    }
}
