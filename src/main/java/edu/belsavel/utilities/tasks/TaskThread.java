package edu.belsavel.utilities.tasks;

/**
 * A thread doing a long task that the user may stop. By default a stop request interrupts the
 * thread; subclasses override {@link #interrupt()} or {@link #taskInterruptRequested} to stop
 * their own way.
 */
public abstract class TaskThread extends Thread implements InterruptTaskListener {

    protected TaskThread() {
        super();
    }

    protected TaskThread(String iName) {
        super(iName);
    }

    @Override
    public void taskInterruptRequested(InterruptTaskEvent iEvent) {
        interrupt();
    }
}
