/*
 * Writes progress to the message logger instead of a dialog, never reports cancellation and drops
 * extra messages; with no exclusion filters, every reporter appears in the message.
 */
package edu.belsavel.mptui.progress;

import com.google.common.collect.ImmutableList;

import gov.nasa.gsfc.util.MessageLogger;

public class LogProgressController extends AbstractProgressController {

    public LogProgressController() {
        super(ImmutableList.of());
    }

    @Override
    protected void provideReport(String iMessage, double iProgress) {
        // Logs only while at most four reporters are nested, so deeper steps add no log lines.
        if (fReporters.size() <= 4) {
            MessageLogger.getInstance().writeInfo("Progress", iMessage + " progress: " + iProgress);
        }
    }

    @Override
    protected boolean isCanceled() {
        return false;
    }

    @Override
    protected void setMessage(String iMessage) {}
}
