package edu.belsavel.apt.utilities;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This can be used to take a code block and convert it into one that is "debounce"d, meaning that
 * the actual code is executed after a short delay. If/when the method "run" is called again within
 * the period of the delay, the first delay is ignored and the second run is delayed the same
 * period. This is particularly useful when code is hooked up to a listener that is called many
 * times in a short period of time but the actual body of the code needs to run only once when
 * things settle down -- one use case might be a FocusListener on a JFormattedTextField that
 * actually commits the formatted field value when focus is lost.
 * 
 * The period (iDelayMillis) should be short enough that the user does not notice, but long enough to cover the gaps in an otherwise rapid
 * stream of events. Thus this is useful for, e.g., text boxes that provide events for each keystroke where the logic need not be run for every keystroke --
 * just after the user is not typing for a brief period.
 * 
 * Implementation: a "job" is scheduled to run after a delay and is intended to be short (no cancel() test is made within the job itself). If a job is
 * pending, it is cancelled before a new job is submitted.
 */
public class Debounce {

  /**
   * A single shared daemon worker thread, so scheduled runs execute one at a time.
   */
  private static final ScheduledExecutorService fScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r);
    t.setDaemon(true);
    return t;
  });
  private final Runnable fRunnable;
  private final long fDelayMillis;
  private ScheduledFuture<?> fTask = null;

  /**
   * The delay is measured from the latest call to run.
   */
  public Debounce(Runnable iRunnable, int iDelayMillis) {
    fRunnable = iRunnable;
    fDelayMillis = iDelayMillis;
  }

  /**
   * Begin an event run, resetting any pending event run by "cancel"ing the future.
   */
  public synchronized void run() {
    if (fTask != null) {
      // cancel(true) also interrupts a job that has already started.
      fTask.cancel(true);
    }
    // A future is done after cancel or completion, so every call schedules a fresh job and
    // restarts the delay.
    if (fTask == null || fTask.isDone()) {
      fTask = fScheduler.schedule(fRunnable, fDelayMillis, TimeUnit.MILLISECONDS);
    }
  }

}
