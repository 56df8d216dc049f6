package edu.belsavel.utilities.tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The long tasks now running, each with the description the user sees while it runs. A stop
 * request ({@link #interruptTasks()}) reaches every registered task: an
 * {@link InterruptTaskListener} is told, a plain thread is interrupted.
 */
public final class TaskManager {

    private static final TaskManager sInstance = new TaskManager();

    private final Map<Object, String> fTasks = new LinkedHashMap<>();
    private int fEndedTasks = 0;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return sInstance;
    }

    public synchronized void registerTask(Object iTask, String iDescription) {
        fTasks.put(iTask, iDescription);
    }

    public synchronized void unregisterTask(Object iTask) {
        fTasks.remove(iTask);
        fEndedTasks++;
    }

    /** How many times a task has ended so far. */
    public synchronized int getEndedTaskCount() {
        return fEndedTasks;
    }

    /** What the running tasks are doing, in the order they were registered. */
    public synchronized List<String> getTaskDescriptions() {
        return new ArrayList<>(fTasks.values());
    }

    /**
     * Asks every registered task to stop, and the catalog queries registered with
     * {@link gov.nasa.gsfc.util.TaskManager} too.
     */
    public void interruptTasks() {
        List<Object> lTasks;
        synchronized (this) {
            lTasks = new ArrayList<>(fTasks.keySet());
        }
        InterruptTaskEvent lEvent = new InterruptTaskEvent(this);
        for (Object lTask : lTasks) {
            if (lTask instanceof InterruptTaskListener) {
                ((InterruptTaskListener) lTask).taskInterruptRequested(lEvent);
            } else if (lTask instanceof Thread) {
                ((Thread) lTask).interrupt();
            }
        }
        gov.nasa.gsfc.util.TaskManager.getInstance().interruptTasks();
    }
}
