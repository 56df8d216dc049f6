package edu.belsavel.libmpt;

/**
 * Reports the progress of a long computation. Reporters nest: a child made with newReporter
 * covers a weighted share of one step of its parent.
 */
public interface ProgressReporter {

  void next();

  void next(int iNumberOfCompleted);

  void setCurrentProgress(double iCurrentProgress);

  double getCurrentProgress();

  void done();

  boolean isCanceled();

  ProgressReporter newReporter(String iMessage, int iMax, double iWeight);

  void setMessage(String iMessage);

  void showMessageDialog(String iMessage);
}
