package gov.nasa.gsfc.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of running tasks that check themselves whether they were asked to stop: a task
 * registers, polls {@link #isTaskInterrupted(Object)} while it works, and unregisters at the end.
 */
public final class TaskManager
{
    private static final TaskManager sInstance = new TaskManager();

    /** Registered task to whether it was asked to stop. */
    private final Map<Object, Boolean> fInterrupted = new HashMap<>();

    private TaskManager()
    {
    }

    public static TaskManager getInstance()
    {
        return sInstance;
    }

    public synchronized void registerTask(Object iTask, String iDescription)
    {
        fInterrupted.put(iTask, Boolean.FALSE);
    }

    public synchronized void unregisterTask(Object iTask)
    {
        fInterrupted.remove(iTask);
    }

    /** True if iTask is registered and was asked to stop. */
    public synchronized boolean isTaskInterrupted(Object iTask)
    {
        return Boolean.TRUE.equals(fInterrupted.get(iTask));
    }

    /** Asks every registered task to stop. */
    public synchronized void interruptTasks()
    {
        fInterrupted.replaceAll((iTask, iOld) -> Boolean.TRUE);
    }
}
