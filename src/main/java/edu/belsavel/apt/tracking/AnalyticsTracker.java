package edu.belsavel.apt.tracking;

import gov.nasa.gsfc.util.MessageLogger;

/**
 * Records which features are used. Events go to the message log as debug messages; nothing is
 * sent over the network.
 */
public class AnalyticsTracker {

    /** The tool or area an event comes from. */
    public enum Category {
        OP, BOT, VP, FE, ALADIN_TOOL
    }

    private static final AnalyticsTracker sInstance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return sInstance;
    }

    public void trackEvent(Category iCategory, String iAction) {
        MessageLogger.getInstance().writeDebug(this, iCategory + ": " + iAction);
    }

    /** An event carrying a number, e.g. a duration in seconds or a count. */
    public void trackEvent(Category iCategory, String iAction, int iValue) {
        MessageLogger.getInstance().writeDebug(this, iCategory + ": " + iAction + " = " + iValue);
    }
}
