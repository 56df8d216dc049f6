package edu.belsavel.schedulability.model;

/** A time interval in milliseconds, from start (included) to end. */
public final class StTimeRange {
    private final long fStart;
    private final long fEnd;

    public StTimeRange(long iStart, long iEnd) {
        fStart = iStart;
        fEnd = iEnd;
    }

    /** In milliseconds. */
    public long getDuration() {
        return fEnd - fStart;
    }

    /** True when the two share more than an end point. */
    public boolean overlaps(StTimeRange iOther) {
        return fStart < iOther.fEnd && iOther.fStart < fEnd;
    }

    /** The common part (empty, starting at the later start, when they do not overlap). */
    public StTimeRange intersect(StTimeRange iOther) {
        long lStart = Math.max(fStart, iOther.fStart);
        return new StTimeRange(lStart, Math.max(lStart, Math.min(fEnd, iOther.fEnd)));
    }
}
