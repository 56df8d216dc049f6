package edu.belsavel.utilities.threads;

/**
 * Runs a task with a time limit.
 */
public final class TimeoutController {

    /** Thrown when the task did not end within its time. */
    public static class TimeoutException extends Exception {
        private static final long serialVersionUID = 1L;

        public TimeoutException(String iMessage) {
            super(iMessage);
        }
    }

    private TimeoutController() {
    }

    /**
     * Runs iTask on a new thread and waits for it at most iTimeoutMillis. If it is still running
     * then, it is interrupted (and left to end by itself) and TimeoutException is thrown.
     */
    public static void execute(Runnable iTask, long iTimeoutMillis) throws TimeoutException {
        Thread lThread = new Thread(iTask, "TimeoutController task");
        lThread.setDaemon(true);
        lThread.start();
        try {
            lThread.join(iTimeoutMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (lThread.isAlive()) {
            lThread.interrupt();
            throw new TimeoutException("Task did not end within " + iTimeoutMillis + " ms");
        }
    }
}
