package edu.belsavel.utilities.progress;

import gov.nasa.gsfc.util.MessageLogger;

/**
 * Progress reports of long tasks, each named by its task object (often a string).
 */
public final class ProgressMonitor {

    private ProgressMonitor() {
    }

    /**
     * @param iPercent 0 to 100, or a negative value when the amount done is unknown
     */
    public static void setProgress(Object iTask, double iPercent) {
        setProgress(iTask, iPercent, null);
    }

    public static void setProgress(Object iTask, double iPercent, String iNote) {
        String lAmount = iPercent < 0 ? "working" : String.format("%.0f%%", Math.min(iPercent, 100.0));
        MessageLogger.getInstance().writeVerboseInfo(ProgressMonitor.class,
                iTask + ": " + lAmount + (iNote == null ? "" : " (" + iNote + ")"));
    }
}
