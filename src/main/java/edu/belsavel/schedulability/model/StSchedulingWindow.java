/*
 * A time interval with a scheduling value, checked so its end never comes before its start; equal
 * dates give a zero-length window. Dates are copied on the way in and out, so a Date held by a
 * caller can't change a window. Only the package-private setEndingDate moves the end, which lets
 * windows built from break points be closed later. The value is untyped: a number above zero, or
 * Boolean.TRUE, counts as schedulable.
 */
package edu.belsavel.schedulability.model;

import java.util.Date;
import java.util.List;

/**
 * A time interval with a scheduling value (above zero means schedulable) and, optionally, the
 * angle ranges allowed in it.
 */
public class StSchedulingWindow {
    private final Date fStartingDate;
    /**
     * Not final because setEndingDate extends the window once the next one starts.
     */
    private Date fEndingDate;
    private final Object fSchedulingValue;
    private List<StAngleRange> fAngleRanges;

    public StSchedulingWindow(Date iStartingDate, Date iEndingDate, Object iSchedulingValue) throws StModelException {
        // e.g. start 10:00 with end 09:00 throws, while start and end both 10:00 is accepted.
        if (iStartingDate == null || iEndingDate == null || iEndingDate.before(iStartingDate)) {
            throw new StModelException("Invalid window " + iStartingDate + " to " + iEndingDate);
        }
        fStartingDate = new Date(iStartingDate.getTime());
        fEndingDate = new Date(iEndingDate.getTime());
        fSchedulingValue = iSchedulingValue;
    }

    public Date getStartingDate() {
        return new Date(fStartingDate.getTime());
    }

    public Date getEndingDate() {
        return new Date(fEndingDate.getTime());
    }

    void setEndingDate(Date iEndingDate) throws StModelException {
        // Same rule as the constructor, checked against the stored start.
        if (iEndingDate.before(fStartingDate)) {
            throw new StModelException("Window end " + iEndingDate + " is before its start " + fStartingDate);
        }
        fEndingDate = new Date(iEndingDate.getTime());
    }

    public Object getSchedulingValue() {
        return fSchedulingValue;
    }

    /** True when the visit can be scheduled in this window. */
    public boolean isSchedulable() {
        // A Number counts when its double value is above zero (0.5 yes, 0 or -1 no); anything else
        // counts only when it is Boolean.TRUE, so a null value is never schedulable.
        return fSchedulingValue instanceof Number lNumber ? lNumber.doubleValue() > 0 : Boolean.TRUE.equals(fSchedulingValue);
    }

    public List<StAngleRange> getAngleRanges() {
        return fAngleRanges;
    }

    public void setAngleRanges(List<StAngleRange> iAngleRanges) {
        // Stored as given, not copied; null means no ranges.
        fAngleRanges = iAngleRanges;
    }

    @Override
    public String toString() {
        return fStartingDate + " - " + fEndingDate + ": " + fSchedulingValue;
    }
}
