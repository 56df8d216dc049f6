package edu.belsavel.utilities;

/**
 * The program's exit status. A run may record a failure status with {@link #put(int)} (for
 * example a fatal schedulability result in batch mode) and carry on; the later
 * {@link #exit(int)} then ends the process with that status instead of 0.
 */
public final class ExitStatus {

    private static volatile int sStatus = 0;

    private ExitStatus() {
    }

    /** Records iStatus as the status the process ends with. */
    public static void put(int iStatus) {
        sStatus = iStatus;
    }

    /**
     * Ends the process with iStatus, or, when iStatus is 0, with the status recorded by
     * {@link #put(int)}.
     */
    public static void exit(int iStatus) {
        System.exit(iStatus != 0 ? iStatus : sStatus);
    }
}
