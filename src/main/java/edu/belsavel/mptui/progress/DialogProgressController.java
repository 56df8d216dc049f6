/*
 * Shows progress in a ProgressMonitor dialog for plan generation, whose cancel state drives
 * isCanceled and which doneReporting closes. Reporters whose names begin with any of the listed
 * prefixes are left out of the note text.
 */
package edu.belsavel.mptui.progress;

import com.google.common.collect.ImmutableList;

import java.awt.Component;

public class DialogProgressController extends AbstractProgressController {

    final private ProgressMonitor fProgressMonitor;


    public DialogProgressController(final Component iParentComponent) {
        super(ImmutableList.of("Processing groups",
                "Iterating",
                "Processing plan rules",
                "Processing rule",
                "Selecting visible sources",
                "Generating pointings for"));
        fProgressMonitor = new ProgressMonitor(
                iParentComponent,
                "Generating plan...", "", 0, 100);
    }

    @Override
    protected void provideReport(final String iMessage, final double iProgress) {
        // The 0 to 1 fraction is scaled to the monitor's 0 to 100 range and truncated, so 0.257
        // shows as 25.
        int iCurrent = (int)(iProgress * 100.0);
        fProgressMonitor.setProgress(iCurrent);
        fProgressMonitor.setNote(iMessage);
    }

    @Override
    protected boolean isCanceled() {
        return fProgressMonitor.isCanceled();
    }

    @Override
    public void doneReporting() {
        fProgressMonitor.close();
    }

    @Override
    protected void setMessage(final String iMessage) {
        fProgressMonitor.setExtraMessage(iMessage);
    }
}
