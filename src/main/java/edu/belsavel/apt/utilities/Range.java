package edu.belsavel.apt.utilities;

/**
 * Immutable closed interval [min, max] of doubles. Ranges that touch at an end overlap, so that
 * {@link RangeSet} joins [1, 2] and [2, 3] into [1, 3].
 */
public final class Range {

    private final double fMin;
    private final double fMax;

    private Range(double iMin, double iMax) {
        fMin = iMin;
        fMax = iMax;
    }

    public static Range of(double iMin, double iMax) {
        return new Range(iMin, iMax);
    }

    public boolean overlaps(Range iOther) {
        return fMin <= iOther.fMax && iOther.fMin <= fMax;
    }

    /** The smallest range holding both this range and iOther. */
    public Range union(Range iOther) {
        return new Range(Math.min(fMin, iOther.fMin), Math.max(fMax, iOther.fMax));
    }

    public boolean contains(Range iOther) {
        return fMin <= iOther.fMin && iOther.fMax <= fMax;
    }

    @Override
    public boolean equals(Object iOther) {
        return iOther instanceof Range && ((Range) iOther).fMin == fMin && ((Range) iOther).fMax == fMax;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(fMin + 0.0) + Double.hashCode(fMax + 0.0);
    }
}
