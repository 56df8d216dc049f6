/*
 * Clamps values into a range, returning the nearest bound for null or out-of-range input.
 */
package edu.belsavel.apt.utilities;

public class Validating {
    public static int asNonzeroCount(Integer iValue) {
        return greaterOrEqual(iValue, 1);
    }

    /**
     * Raises to 1 first, then caps: (0, 10) gives 1, (15, 10) gives 10, null gives 1.
     */
    public static int asNonzeroCount(Integer iValue, int iMaxBound) {
        return lessOrEqual(greaterOrEqual(iValue, 1), iMaxBound);
    }

    public static <T extends Comparable<T>> T greaterOrEqual(T iValue, T iMin) {
        return iValue != null && iValue.compareTo(iMin) >= 0 ? iValue : iMin;
    }

    public static <T extends Comparable<T>> T lessOrEqual(T iValue, T iMax) {
        return iValue != null && iValue.compareTo(iMax) <= 0 ? iValue : iMax;
    }
}
