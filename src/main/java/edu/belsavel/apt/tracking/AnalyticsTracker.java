package edu.belsavel.apt.tracking;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records which features are used. Events go to the local log (logger
 * "edu.belsavel.apt.tracking", level FINE); nothing is sent over the network.
 */
public class AnalyticsTracker {

    /** The tool or area an event comes from. */
    public enum Category {
        OP, BOT, VP, FE, ALADIN_TOOL
    }

    private static final AnalyticsTracker sInstance = new AnalyticsTracker();

    private final Logger fLogger = Logger.getLogger(AnalyticsTracker.class.getPackageName());

    public static AnalyticsTracker getInstance() {
        return sInstance;
    }

    public void trackEvent(Category iCategory, String iAction) {
        fLogger.log(Level.FINE, "{0}: {1}", new Object[] {iCategory, iAction});
    }

    /** An event carrying a number, e.g. a duration in seconds or a count. */
    public void trackEvent(Category iCategory, String iAction, int iValue) {
        fLogger.log(Level.FINE, "{0}: {1} = {2}", new Object[] {iCategory, iAction, iValue});
    }
}
