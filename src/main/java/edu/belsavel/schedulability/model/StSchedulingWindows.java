package edu.belsavel.schedulability.model;

import java.util.Date;
import java.util.List;

/**
 * A piecewise-constant scheduling value over time: contiguous windows, each with its value.
 * Built either by adding whole windows to {@link #getSchedulingWindows()} or by adding break
 * points with {@link #add} and closing the last one with {@link #setLatestDate}.
 */
public abstract class StSchedulingWindows {
    private final StSchedulingWindowList fWindows = new StSchedulingWindowList();
    private final StSchedulabilityAncillaryData[] fAncillaryData;

    protected StSchedulingWindows(StSchedulabilityAncillaryData[] iAncillaryData) {
        fAncillaryData = iAncillaryData == null ? new StSchedulabilityAncillaryData[0] : iAncillaryData.clone();
    }

    public StSchedulingWindowList getSchedulingWindows() {
        return fWindows;
    }

    /** The windows whose value allows scheduling. */
    public StSchedulingWindowList getSchedulableWindows() {
        StSchedulingWindowList lList = new StSchedulingWindowList();
        for (StSchedulingWindow lWindow : fWindows) {
            if (lWindow.isSchedulable()) {
                lList.add(lWindow);
            }
        }
        return lList;
    }

    public boolean isThereASchedulableWindow() {
        return !getSchedulableWindows().isEmpty();
    }

    public StSchedulabilityAncillaryData[] getAncillaryData() {
        return fAncillaryData.clone();
    }

    /** Starts a new window at iStart with the value; the previous window ends there. */
    public void add(Date iStart, Double iValue, List<StAngleRange> iAngleRanges) throws StModelException {
        closeLastWindow(iStart);
        StSchedulingWindow lWindow = new StDoubleSchedulingWindow(iStart, iStart, iValue);
        lWindow.setAngleRanges(iAngleRanges);
        fWindows.add(lWindow);
    }

    /** Starts a new window at iStart with the value and no angle ranges. */
    public void add(Date iStart, Double iValue) throws StModelException {
        add(iStart, iValue, null);
    }

    /** The last window starting at or before the date (it may end before it), or null. */
    public StSchedulingWindow findWindow(Date iDate) {
        StSchedulingWindow lFound = null;
        for (StSchedulingWindow lWindow : fWindows) {
            if (lWindow.getStartingDate() != null && !lWindow.getStartingDate().after(iDate)) {
                lFound = lWindow;
            }
        }
        return lFound;
    }

    /** Ends the last window at the given date. */
    public void setLatestDate(Date iLatestDate) throws StModelException {
        closeLastWindow(iLatestDate);
    }

    private void closeLastWindow(Date iEnd) throws StModelException {
        if (!fWindows.isEmpty()) {
            StSchedulingWindow lLast = (StSchedulingWindow) fWindows.getWindowCollection().toArray()[fWindows.getWindowCollection().size() - 1];
            lLast.setEndingDate(iEnd);
        }
    }

    /** The start of the first window, or null when empty. */
    public Date getEarliestDate() {
        return fWindows.isEmpty() ? null : fWindows.iterator().next().getStartingDate();
    }

    /** The end of the last window, or null when empty. */
    public Date getLatestDate() {
        Date lLatest = null;
        for (StSchedulingWindow lWindow : fWindows) {
            lLatest = lWindow.getEndingDate();
        }
        return lLatest;
    }
}
