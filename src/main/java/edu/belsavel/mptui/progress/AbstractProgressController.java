/*
 * Tracks nested progress reporters on a stack and turns their steps into one overall fraction from
 * 0 to 1, plus a multi-line message. Showing progress, checking for cancellation and showing extra
 * messages are left to subclasses. newReporter pushes a child whose share of the whole is carved
 * from one step of the current top reporter, and that reporter's next and done advance the share
 * and call provideReport. Reporters must finish last-in, first-out: one that acts while others sit
 * above it pops them first, and one no longer on the stack does nothing.
 */
package edu.belsavel.mptui.progress;

import com.google.common.base.Preconditions;

import edu.belsavel.libmpt.ProgressReporter;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.util.Collection;
import java.util.Stack;
import java.util.Vector;

public abstract class AbstractProgressController {

    /**
     * Each reporter covers the range from fStartingProgress to fStartingProgress plus fScale of
     * the overall fraction, split into fMax steps.
     */
    protected class ReporterImpl implements ProgressReporter {

        final public String fName;
        final private double fScale;
        final public int fMax;
        final double fStartingProgress;
        double fCurrentProgress = 0.0;
        public int fCurrentStep = 0;

        public ReporterImpl(final String iName, final int iMax, final double iScale, final double iStartingProgress) {
            fName = iName ;
            fMax  = iMax  ;
            fScale = iScale;
            fCurrentProgress = iStartingProgress;
            fStartingProgress = iStartingProgress;
        }

        @Override
        public void next() {
            next(1);
        }

        /**
         * Returns true once this reporter is on top. Any reporters above it are popped and printed
         * to standard error. If this one is not on the stack at all, the loop empties the stack
         * and false is returned.
         */
        private boolean checkState() {
            if (fReporters.isEmpty() || fReporters.peek() != this) {
                while (!fReporters.isEmpty() && fReporters.peek() != this) {
                    System.err.println("Removed: " + fReporters.pop().fName);
                }
                if (fReporters.isEmpty() || fReporters.peek() != this) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void next(int iNumberOfCompleted) {
            if (!checkState()) return;
            // Each completed step adds fScale/fMax, so with a scale of 0.05 and a max of 5, two
            // steps add 0.02.
            fCurrentProgress += (double)iNumberOfCompleted / fMax * fScale;
            fCurrentStep += iNumberOfCompleted;
            updateReport();
        }

        @Override
        public void setCurrentProgress(final double iCurrentProgress) {
            fCurrentProgress = iCurrentProgress;
        }

        @Override
        public double getCurrentProgress() {
            return fCurrentProgress;
        }

        private void updateReport() {
            provideReport(progressMessage(), fCurrentProgress);
        }

        @Override
        public void done() {
            if (!checkState()) return;
            // Snaps to the end of its range whatever steps were counted, then pops itself and
            // hands that value to the parent, so the parent continues from where the child ended.
            // The parent's own step count is not changed.
            fCurrentProgress = fStartingProgress + fScale;
            fCurrentStep = fMax;
            updateReport();
            fReporters.pop();
            if (!fReporters.isEmpty()) {
                fReporters.peek().setCurrentProgress(fCurrentProgress);
            }
        }

        @Override
        public boolean isCanceled() {
            return AbstractProgressController.this.isCanceled();
        }

        @Override
        public ProgressReporter newReporter(String iMessage, int iMax, double iWeight) {
            return AbstractProgressController.this.newReporter(iMessage, iMax, iWeight);
        }

        @Override
        public void setMessage(String iMessage) {
            AbstractProgressController.this.setMessage(iMessage);
        }

        @Override
        public void showMessageDialog(String iMessage) {
            TinaOptionPane.showMessageDialog(null, iMessage);
        }
    }

    protected final Stack<ReporterImpl> fReporters = new Stack<>();
    protected final Collection<String> fExclusionFilters = new Vector<>();

    public AbstractProgressController(final Collection<String> iExclusionFilters) {
        fExclusionFilters.addAll(iExclusionFilters);
    }

    public ProgressReporter newReporter(final String iName,
                                        final int iMax,
                                        final double iWeight) {
        // A child gets iWeight times one parent step. With the root at scale 1.0 and max 10, a
        // weight of 0.5 gives a scale of 0.05, starting at the parent's current progress. The
        // first reporter covers the whole range, starting from 0.
        Preconditions.checkArgument(iWeight >= 0 && iWeight <= 1);
        fReporters.push(new ReporterImpl(iName, iMax,
                fReporters.isEmpty() ? 1.0 : fReporters.peek().fScale / fReporters.peek().fMax * iWeight,
                fReporters.isEmpty() ? 0.0 : fReporters.peek().getCurrentProgress()));
        fReporters.peek().updateReport();
        return fReporters.peek();
    }

    private boolean shouldSkipReporter(final ReporterImpl r) {
        for (final String lFilter : fExclusionFilters) {
            if (r.fName.startsWith(lFilter)) {
                return true;
            }
        }
        return false;
    }

    /*
     *  Builds one line per reporter that is not excluded, of the form:
     *  Message [step/max]
     */
    protected String progressMessage() {
        Preconditions.checkState(!fReporters.isEmpty());
        final StringBuilder lBuilder = new StringBuilder();
        String iDent = "";
        // Stack iteration runs from bottom to top, so the outermost reporter's line comes first.
        for (final ReporterImpl r : fReporters) {
            if (shouldSkipReporter(r)) continue;
            lBuilder.append(iDent + r.fName + " [" + r.fCurrentStep + "/" + r.fMax + "]\n");
            iDent += "";
        }
        return lBuilder.toString();
    }

    public void doneReporting() {}

    abstract protected void provideReport(final String iMessage, final double iProgress);

    abstract protected boolean isCanceled();

    abstract protected void setMessage(final String iMessage);
}
