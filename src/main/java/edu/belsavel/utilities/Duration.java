/*
 * Holds a time length as a double count of seconds, and compares and hashes it by the exact double
 * value.
 */
package edu.belsavel.utilities;

/**
 * A length of time, kept in seconds.
 */
public final class Duration {

    private final double fSeconds;

    private Duration(double iSeconds) {
        fSeconds = iSeconds;
    }

    public static Duration seconds(double iSeconds) {
        return new Duration(iSeconds);
    }

    /** The length in seconds. */
    public Double getValue() {
        return fSeconds;
    }

    @Override
    public boolean equals(Object iOther) {
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0. This agrees with
        // Double.hashCode, so equal durations always hash alike.
        return iOther instanceof Duration && Double.compare(((Duration) iOther).fSeconds, fSeconds) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(fSeconds);
    }

    @Override
    public String toString() {
        // For example, seconds(90) prints as "90.0 s".
        return fSeconds + " s";
    }
}
