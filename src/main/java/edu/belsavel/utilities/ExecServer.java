package edu.belsavel.utilities;

import java.io.IOException;

/**
 * Runs an outside program in the background. Its output goes to this program's output.
 */
public class ExecServer {

    private final String[] fCommand;
    private volatile Exception fException = null;
    private volatile int fExitStatus = 0;

    /** @param iCommand the program and its arguments */
    public ExecServer(String[] iCommand) {
        fCommand = iCommand.clone();
    }

    /** Starts the program and returns; a thread waits for its end. */
    public void startExec() {
        Thread lWaiter = new Thread(() -> {
            try {
                Process lProcess = new ProcessBuilder(fCommand).inheritIO().start();
                fExitStatus = lProcess.waitFor();
            } catch (IOException | InterruptedException e) {
                fException = e;
            }
        }, "ExecServer " + fCommand[0]);
        lWaiter.setDaemon(true);
        lWaiter.start();
    }

    /** The failure to start or wait for the program, or null. */
    public Exception getException() {
        return fException;
    }

    /** The program's exit status: 0 while it runs. */
    public int getExitStatus() {
        return fExitStatus;
    }
}
